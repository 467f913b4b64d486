/*
 * Extracts a PDF's text with PDFBox and closes the document after stripping. An IOException
 * rejects the promise with an empty string.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromise
import java.io.File
import java.io.IOException
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

val readPDFFileFunction = fun(filePath: String): UTSPromise<String> {
		return UTSPromise({ resolve, reject ->
			try {
				// The text of every page, in page order.
				val content = Loader.loadPDF(File(filePath)).use { PDFTextStripper().getText(it) }
				resolve(content)
			} catch (e: IOException) {
				reject("")
			}
		})
}
