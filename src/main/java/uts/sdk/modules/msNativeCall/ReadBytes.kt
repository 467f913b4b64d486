/*
 * Reads a whole file into memory in 1024-byte chunks and returns its bytes, throwing IOException
 * when the file is missing or a read fails.
 */
package uts.sdk.modules.msNativeCall

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * 读取文件中的bytes字节码
 */
val readBytesFunction = fun(filePath: String): ByteArray {
	val file = File(filePath)
	if (!file.exists()) {
		throw IOException("File does not exist: " + filePath)
	}
	try {
		val fileInput = FileInputStream(file)
		val byteArrayOutputStream = ByteArrayOutputStream()
		val buffer = ByteArray(1024)
		var bytesRead = 0
		// read returns -1 only at end of file, and each pass writes just the bytesRead bytes it
		// filled.
		while ((fileInput.read(buffer).also({ bytesRead = it })) != -1) {
			byteArrayOutputStream.write(buffer, 0, bytesRead)
		}
		fileInput.close()
		byteArrayOutputStream.close()
		val bytes = byteArrayOutputStream.toByteArray()
		return bytes
	} catch (error: IOException) {
		// The caught exception's message and cause are not kept, so callers see only this text.
		throw IOException("read file Error")
	}
}
