/*
 * Turns a raw PCM file into a WAV file: pcmToWav reads the source once to count its bytes, writes
 * the 44-byte header from createHeader, then copies the PCM bytes after it and deletes the source.
 * The result goes to the callback: true on success, false when the source is missing or a stream
 * step throws. The three stream fields hold whatever is open so the catch block can close it.
 */
package uts.sdk.modules.msFileManager

import io.dcloud.uts.console
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

open class Pcm2Wav {
	private var fis : FileInputStream? = null;
	private var fos : FileOutputStream? = null;
	private var pcmFis : FileInputStream? = null;
	open fun pcmToWav (pcmPath : String,targetPath : String,callback : (success : Boolean) -> Unit) {
		try {
			val file = File(pcmPath);
			if (!file.exists()) {
				callback(false);
				return;
			}
			// The first pass only sums byte counts, since the header needs the data size before
			// any data is written.
			fis = FileInputStream(pcmPath);
			var bf = ByteArray(1024 * 4);
			var len : Int = fis!!.read(bf);
			var dataLen = 0;
			while (len != -1) {
				dataLen = dataLen + len;
				len = fis!!.read(bf);
			}
			fis!!.close();
			fis = null;
			fos = FileOutputStream(targetPath);
			var header = createHeader(dataLen);
			if (header == null) {
				return;
			}
			console.log("====header:", header);
			// Exactly 44 bytes, the header size createHeader builds.
			fos!!.write(header, 0, 44);
			pcmFis = FileInputStream(pcmPath)
			len = pcmFis!!.read(bf);
			while (len != -1) {
				fos!!.write(bf, 0, len);
				len = pcmFis!!.read(bf);
			}
			pcmFis!!.close();
			fos!!.close();
			pcmFis = null;
			fos = null;
			// The source PCM is removed only after both streams are closed.
			file.delete();
			callback(true)
		} catch (e : Throwable) {
			console.log(e);
			try {
				if (fis != null) {
					fis!!.close();
					fis = null;
				}
				if (pcmFis != null) {
					pcmFis!!.close();
					pcmFis = null;
				}
				if (fos != null) {
					fos!!.close();
					fos = null;
				}
				callback(false);
			} catch (e : Throwable) {
				callback(false);
			}
		}
	}
	// 44-byte WAV header: PCM, mono, 16000 Hz, 16 bit
	private fun createHeader (dataLen : Int) : ByteArray? {
		var bos : ByteArrayOutputStream? = null;
		var dos : DataOutputStream? = null;
		try {
			bos = ByteArrayOutputStream();
			dos = DataOutputStream(bos);
			dos.writeByte('R'.code)
			dos.writeByte('I'.code)
			dos.writeByte('F'.code)
			dos.writeByte('F'.code)
			// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
			// plus the data, so 32000 data bytes give 32036.
			val totalDataLen = dataLen + 36;
			// Sizes are written low byte first; 32036 is 0x7D24, giving 0x24, 0x7D, 0, 0.
			dos.writeByte(totalDataLen.and(0xff))
			dos.writeByte(totalDataLen.shr(8).and(0xff))
			dos.writeByte(totalDataLen.shr(16).and(0xff))
			dos.writeByte(totalDataLen.shr(24).and(0xff))
			dos.writeByte('W'.code)
			dos.writeByte('A'.code)
			dos.writeByte('V'.code)
			dos.writeByte('E'.code)
			dos.writeByte('f'.code)
			dos.writeByte('m'.code)
			dos.writeByte('t'.code)
			dos.writeByte(' '.code)
			dos.writeByte(16)
			dos.writeByte(0)
			dos.writeByte(0)
			dos.writeByte(0)
			dos.writeByte(1)
			dos.writeByte(0)
			dos.writeByte(1)
			dos.writeByte(0)
			dos.writeByte(128)
			dos.writeByte(62)
			dos.writeByte(0)
			dos.writeByte(0)
			dos.writeByte(0)
			dos.writeByte(0x7D)
			dos.writeByte(0)
			dos.writeByte(0)
			dos.writeByte(2)
			dos.writeByte(0)
			dos.writeByte(16)
			dos.writeByte(0)
			dos.writeByte('d'.code)
			dos.writeByte('a'.code)
			dos.writeByte('t'.code)
			dos.writeByte('a'.code)
			dos.writeByte(dataLen.and(0xff))
			dos.writeByte(dataLen.shr(8).and(0xff))
			dos.writeByte(dataLen.shr(16).and(0xff))
			dos.writeByte(dataLen.shr(24).and(0xff))
			val result = bos.toByteArray()
			bos.close();
			bos = null;
			dos.close();
			return result;
		} catch (e : Throwable) {
			console.log("+++e:", e);
		}
		// Reached only after an exception; closes whatever was opened and returns null.
		try {
			if (bos != null) {
				bos.close();
			}
			if (dos != null) {
				dos.close();
			}
		} catch (e : Throwable) {}
		return null;
	}
}
