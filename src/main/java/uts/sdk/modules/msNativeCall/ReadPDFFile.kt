package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromise
import java.io.IOException

val readPDFFileFunction = fun(filePath: String): UTSPromise<String> {
		return UTSPromise({ resolve, reject ->
			try {
				// Resolves an empty string for every path. The file is never opened.
				val content =""
				resolve(content)
			} catch (e: IOException) {
				reject("")
			}
		})
}
