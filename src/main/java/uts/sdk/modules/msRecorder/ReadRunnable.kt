/*
 * Streams microphone audio to a callback as Base64 chunks. start opens the AudioRecord and
 * launches a reader thread running run, which reads one block about every 40 ms and wraps it in
 * RecorderData. stop clears the shared volatile flag and releases the recorder, and a later start
 * rebuilds it.
 */
package uts.sdk.modules.msRecorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64

import io.dcloud.uts.console

open class ReadRunnable : Runnable{
	@Volatile private var isRun : Boolean = false
	/**
	 * The reader thread of the latest start; an older one ends at its next turn.
	 */
	@Volatile private var readThread : Thread? = null
	private var SOUNDSOURCE : Int = MediaRecorder.AudioSource.MIC
	private var SAMPLE_RATE : Int = 16000
	private var CHANNEL : Int = AudioFormat.CHANNEL_IN_MONO
	private var AUDIO_FORMAT : Int = AudioFormat.ENCODING_PCM_16BIT
    /**
     * 1280 bytes of 16-bit mono PCM at 16000 Hz is 640 samples, or 40 ms of audio, which matches
     * the sleep in run; the recorder buffer is four blocks, 5120 bytes.
     */
    private var blockSize: Int = 1280
    private var readCallback : (RecorderData) -> Unit = {}
    private var mRecorder : AudioRecord = AudioRecord(SOUNDSOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, blockSize * 4)

	public fun start(cb: (RecorderData) -> Unit){
		// The callback is replaced even when recording is already running, so a second start only
		// redirects the output.
		readCallback = cb;
		try {
			if(!isRun){
				isRun = true;
				 // Rebuild the recorder if stop released it, or if the one made at construction
				 // failed to initialise, e.g. before audio permission was granted.
				 if(mRecorder.getState() == AudioRecord.STATE_UNINITIALIZED){
					 mRecorder = AudioRecord(SOUNDSOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, blockSize * 4)
				 }
				mRecorder.startRecording();
				readThread = Thread(this);
				readThread!!.start();
			}
		}catch(e:Throwable){
			console.log(e);
			this.isRun = false;
			// Start failures go to the same callback as data, with type 0, so callers must check
			// type.
			readCallback(RecorderData(0,"录音器初始化失败，请检查音频权限",0));
		}
	}
	
	public fun stop(){
		try {
			this.isRun = false;
			mRecorder.stop();
			mRecorder.release();
		}catch(e:Throwable){
			console.log(e);
			this.isRun = false;
		}
	}
	
	
	override fun run(){
		while(this.isRun && Thread.currentThread() === readThread){
			try {
				if (AudioRecord.RECORDSTATE_RECORDING == mRecorder.getRecordingState()) {
					val audioData = ByteArray(blockSize);
					mRecorder.read(audioData, 0, blockSize)
					// NO_WRAP keeps each chunk on a single line with no line breaks.
					val data = Base64.encodeToString(audioData, Base64.NO_WRAP);
					readCallback(RecorderData(1,data, blockSize));
				}
				try { //每次读取后暂停40毫秒
					Thread.sleep(40);
				}catch(e:Throwable){
					console.log(e);
				}
			}catch(e:Throwable){
				console.log(e);
			}
		}
	}
}
