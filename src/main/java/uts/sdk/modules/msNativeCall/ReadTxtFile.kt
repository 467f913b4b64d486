/*
 * Reads a text file line by line and resolves with each line followed by "\n", so "a\nb" yields
 * "a\nb\n". The promise never rejects; a file that cannot be opened resolves to an empty string.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromise
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

val readTxtFileFunction = fun(filePath: String): UTSPromise<String> {
		return UTSPromise({ resolve, reject ->
			var content: String = "";
			var bufferedReader: BufferedReader? = null
			try {
				val file = File(filePath)
				// 创建记录缓冲器
				bufferedReader = BufferedReader(
						FileReader(file))
				// 读到文件末尾时 readLine 返回 null，非空检查抛出异常后结束循环
				while (true) {
					val str: String = bufferedReader.readLine();
					content += str;
					content += "\n";
				}
				
				
			} catch (e: Throwable) {
				bufferedReader?.close()
				resolve(content);
			}
		 })
		
}
