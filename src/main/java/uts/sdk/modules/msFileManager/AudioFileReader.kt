package uts.sdk.modules.msFileManager

import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.File
import java.io.FileInputStream

open class AudioFileReader {
	private var callback : ((Number,Any) -> Unit)? = null
	open fun addCallback (cb : (Number,Any) -> Unit){
		callback = cb
	}
	open fun readFile (path : String) {
		// Reads the file on the io dispatcher and reports it chunk by chunk as Base64
		UTSAndroid.getDispatcher("io").async({ _ ->
			val fn = callback ?: return@async
			// Each read has its own stream, so two reads at once don't share one.
			var fis : FileInputStream? = null;
			try {
				val file = File(path)
				if (!file.exists()) {
					fn(0,"文件不存在");
					return@async
				}
				fis = FileInputStream(file)
				// Each type 1 chunk carries up to 40960 bytes as NO_WRAP Base64, at most 54616
				// chars.
				var bf = ByteArray(1024 * 40);
				var len : Int = fis.read(bf);
				
				var base64str : String
				while (len != -1) {
					// Only the first len bytes are encoded, since bf is reused and may still hold
					// bytes from the previous read.
					base64str = Base64.encodeToString(bf, 0, len, Base64.NO_WRAP)
					fn(1,base64str)
					len = fis.read(bf);
				}
				fis.close();
				// Type 2 follows the last chunk; type 0 reports a missing file or read error.
				fn(2,"文件读完了")
			} catch (_e : Throwable) {
				console.log("=readFile=>", _e);
				try {
					if (fis != null) {
						fis.close();
						fis = null;
					}
					fn(0,"文件读取错误");
				} catch (_e : Throwable) {}
			}
		},null);
		
	}
}
