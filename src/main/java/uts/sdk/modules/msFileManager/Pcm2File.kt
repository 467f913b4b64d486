/*
 * Appends Base64-decoded PCM chunks to one file through a buffered stream that stays open between
 * calls. initP2F opens it, fateData writes each chunk, and closeP2F flushes and closes it. A write
 * error closes the streams, so later chunks are dropped until initP2F runs again.
 */
package uts.sdk.modules.msFileManager

import android.util.Base64
import io.dcloud.uts.console
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

open class Pcm2File {
	private var bos : BufferedOutputStream? = null
	private var fos : FileOutputStream? = null
	private var file : File? = null
	open fun initP2F(path : String,fileName : String) {
		try {
			// Closing first lets a second init switch files without leaving the old streams open.
			closeP2F()
			var dir = File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			var fullPath = path + fileName;
			file = File(fullPath);
			// Append mode keeps bytes already in the file, so re-initialising the same name adds
			// to it.
			fos = FileOutputStream(file!!,true);
			bos = BufferedOutputStream(fos!!);
		} catch (e : Throwable) {
			console.log(e);
			try {
				if (fos != null) {
					fos!!.close();
					fos = null;
				}
				if (bos != null) {
					bos!!.close();
					bos = null;
				}
			} catch (e : Throwable) {}
		}
	}
	open fun fateData(audio : String) {
		try {
			// If there is no stream yet, or it has been closed, the chunk is ignored.
			if (bos == null) {
				return;
			}
			val result = Base64.decode(audio, Base64.NO_WRAP)
			if (result == null) {
				return;
			}
			bos!!.write(result);
		} catch (e : Throwable) {
			try {
				// bos is closed before fos so the chunks still buffered reach the file.
				if (bos != null) {
					bos!!.close();
					bos = null;
				}
				if (fos != null) {
					fos!!.close();
					fos = null;
				}
			} catch (e : Throwable) {
				console.log(e);
			}
		}
	}
	open fun closeP2F() {
		try {
			if (bos != null) {
				bos!!.close();
				bos = null;
			}
			if (fos != null) {
				fos!!.close();
				fos = null;
			}
		} catch (e : Throwable) {
			try {
				if (bos != null) {
					bos!!.close();
					bos = null;
				}
				if (fos != null) {
					fos!!.close();
					fos = null;
				}
			} catch (e : Throwable) {}
		}
	}
}
