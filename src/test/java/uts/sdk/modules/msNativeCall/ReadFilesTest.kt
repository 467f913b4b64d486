/*
 * Builds real office, PDF and text files in a temporary folder and checks the text each read
 * function returns. Each ByJs reader is called inside runBlocking and returns a Deferred, which
 * value awaits. In these tests the Boolean argument is true for docx, xlsx and pptx and false for
 * doc, xls and ppt. Word and PDF text is trimmed before comparing, Excel returns one HTML table
 * per sheet, and unreadable input rejects with an empty reason.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSPromiseRejection
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadFilesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Blocks until the Deferred completes; a rejection comes out as a thrown UTSPromiseRejection.
     */
    private fun <T> Deferred<T>.value(): T = runBlocking { await() }

    /**
     * Creates the named file in the temporary folder, lets write fill it through a stream that use
     * closes, and returns its path.
     */
    private fun file(name: String, write: (java.io.OutputStream) -> Unit): String =
        folder.newFile(name).apply { outputStream().use(write) }.path

    @Test
    fun wordFileGivesItsText() {
        val docx = file("a.docx") { out -> XWPFDocument().use { it.createParagraph().createRun().setText("议程 agenda"); it.write(out) } }
        assertEquals("议程 agenda", runBlocking { readWordFileByJs(docx, true) }.value().trim())
        // The binary .doc sample is a classpath resource; it is not written by the test.
        val doc = File(javaClass.getResource("/minutes.doc")!!.toURI()).path
        assertEquals("会议纪要 minutes", runBlocking { readWordFileByJs(doc, false) }.value().trim())
    }

    @Test
    fun excelFileGivesOneHtmlTableASheet() {
        // Writes one sheet named s with a single row: a string that contains "<" and the number 3.
        fun sheet(book: Workbook, out: java.io.OutputStream) = book.use {
            val row = it.createSheet("s").createRow(0)
            row.createCell(0).setCellValue("a<b")
            row.createCell(1).setCellValue(3.0)
            it.write(out)
        }
        // The "<" is escaped as &lt; and the number prints as 3.0; there is no header row.
        val expected = "<table><tr><td>a&lt;b</td><td>3.0</td></tr></table>"
        assertEquals(expected, runBlocking { readExcelFileByJs(file("a.xlsx") { sheet(XSSFWorkbook(), it) }, true) }.value())
        assertEquals(expected, runBlocking { readExcelFileByJs(file("a.xls") { sheet(HSSFWorkbook(), it) }, false) }.value())
    }

    @Test
    fun powerPointFileGivesItsSlidesText() {
        val pptx = file("a.pptx") { out -> XMLSlideShow().use { it.createSlide().createTextBox().setText("Slide one"); it.write(out) } }
        assertEquals("Slide one", runBlocking { readPPTFileByJs(pptx, true) }.value())
        val ppt = file("a.ppt") { out -> HSLFSlideShow().use { it.createSlide().createTextBox().setText("Slide two"); it.write(out) } }
        // The binary slide's text is checked only with contains, so other text around it does not
        // matter.
        assertTrue(runBlocking { readPPTFileByJs(ppt, false) }.value().contains("Slide two"))
    }

    @Test
    fun pdfFileGivesItsText() {
        val pdf = folder.newFile("a.pdf").path
        // Writes a one-page PDF with a single Helvetica line at (72, 700) and saves it over the
        // empty file.
        PDDocument().use { doc ->
            val page = PDPage().also { doc.addPage(it) }
            PDPageContentStream(doc, page).use {
                it.beginText()
                it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                it.newLineAtOffset(72f, 700f)
                it.showText("Minutes of the meeting")
                it.endText()
            }
            doc.save(pdf)
        }
        assertEquals("Minutes of the meeting", runBlocking { readPDFFileByJs(pdf) }.value().trim())
    }

    @Test
    fun unreadableFilesAreRejected() {
        val broken = folder.newFile("broken.pdf").apply { writeText("not a pdf") }.path
        // Both Deferreds are created first and awaited in the loop; text that is not a PDF makes
        // both the PDF reader and the Excel reader reject.
        for (deferred in listOf(runBlocking { readPDFFileByJs(broken) }, runBlocking { readExcelFileByJs(broken, true) })) {
            try {
                deferred.value()
            } catch (e: UTSPromiseRejection) {
                assertEquals("", e.reason)
                // continue skips the AssertionError below, which is reached only if value returned
                // normally.
                continue
            }
            throw AssertionError("expected a rejection")
        }
    }

    @Test
    fun textFileGivesItsLines() {
        val txt = folder.newFile("a.txt").apply { writeText("第一行\nsecond") }.path
        // Each line comes back followed by "\n", so the result ends with a newline even though the
        // file does not.
        assertEquals("第一行\nsecond\n", runBlocking { readTxtFileByJs(txt) }.value())
        // A missing file reads as an empty string, not as a rejection.
        assertEquals("", runBlocking { readTxtFileByJs(File(folder.root, "none.txt").path) }.value())
    }
}
