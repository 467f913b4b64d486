/*
 * Exposes one shared PCM writer, file reader and WAV converter to JavaScript through lambdas and
 * ByJs wrappers that forward to them. Since the writer is shared, initPcmFile, then fatePcmFile
 * calls, then closePcmFile must run in that order, and onReadPcmFile must be set before
 * startReadPcm or the read reports nothing.
 */
package uts.sdk.modules.msFileManager

import android.os.Environment
import io.dcloud.uts.UTSCallback

val pcm2File = Pcm2File()
val audioReader = AudioFileReader()
val pcm2Wav = Pcm2Wav()
val getEnvironment = fun() : String {
	val dcimPath = Environment.getExternalStorageDirectory().getPath()
	// The trailing slash matters: Pcm2File joins path and file name with no separator.
	return "${dcimPath}/msc/";
}
val initPcmFile = fun(path : String, fileName : String) {
	pcm2File.initP2F(path,fileName)
}
val fatePcmFile = fun(data : String) {
	pcm2File.fateData(data)
}
val closePcmFile = fun() {
	pcm2File.closeP2F()
}
val onReadPcmFile = fun(callback : (type : Number, audio : Any) -> Unit) {
	audioReader.addCallback(callback)
}
val startReadPcm = fun(path : String) {
	audioReader.readFile(path)
}
val pcmToWav = fun(pcmPath : String, target : String, callback : (success : Boolean) -> Unit) {
	pcm2Wav.pcmToWav(pcmPath,target,callback)
}

fun getEnvironmentByJs() : String {
	return getEnvironment();
}
fun initPcmFileByJs(path : String, fileName : String) {
	initPcmFile(path,fileName)
}
fun fatePcmFileByJs(data : String) {
	fatePcmFile(data)
}
fun closePcmFileByJs() {
	closePcmFile()
}
fun onReadPcmFileByJs(callback : UTSCallback) {
	// Reuses the wrapper already bound to the JS callback, creating it on first use
	onReadPcmFile((if (callback.fnJS != null) callback.fnJS else {
		callback.fnJS = fun(type : Number, audio : Any) {
			callback.invoke(type, audio)
		}
		callback.fnJS
	}) as (type : Number, audio : Any) -> Unit)
}
fun startReadPcmByJs(path : String) {
	startReadPcm(path)
}
fun pcmToWavByJs(pcmPath : String, target : String, callback : UTSCallback) {
	// Same wrapper caching as onReadPcmFileByJs; the converter calls it with true only after the
	// WAV is written.
	pcmToWav(pcmPath,target,(if (callback.fnJS != null) callback.fnJS else {
		callback.fnJS = fun(success : Boolean) {
			callback.invoke(success)
		}
		callback.fnJS
	}) as (success : Boolean) -> Unit)
}
