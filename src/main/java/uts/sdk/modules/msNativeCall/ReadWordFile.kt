/*
 * Extracts plain text from a .docx or .doc file, choosing XWPF or HWPF parsing from the isDocx
 * flag. A parse failure in either branch resolves with an empty string instead of rejecting, so
 * callers cannot tell an empty document from an unreadable one.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromise
import java.io.FileInputStream
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.extractor.WordExtractor
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument

val readWordFileFunction = fun(filePath: String, isDocx: Boolean): UTSPromise<String> {
		return UTSPromise(
			{ resolve, _reject ->
				val inputStream = FileInputStream(filePath)
				if (isDocx) {
					try {
						val xdoc = inputStream.use { XWPFDocument(it) }
						val extractor = XWPFWordExtractor(xdoc)
						val result = extractor.getText()
						resolve(result);
					} catch (e: Throwable) {
						resolve("")
					}
				} else {
					try {
						val doc = inputStream.use { HWPFDocument(it) }
						val extractorword97 = WordExtractor(doc)
						val result = extractorword97.getText()
						resolve(result);
					} catch (e: Throwable) {
						resolve("")
					}
				}
			}
		)
		
}
