package uts.sdk.modules.msCamera

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ScriptFunction
import testsupport.answerQuestionPhoto
import testsupport.launchMain
import testsupport.pickFromAlbum

@RunWith(RobolectricTestRunner::class)
class MsCameraTest {
    @Test
    fun startTakePhotoAQGivesTheQuestionPhotoAsTImageResult() {
        val main = launchMain()
        val script = ScriptFunction()
        val dir = File(main.cacheDir, "questions")
        startTakePhotoAQByJs(dir.path, script.callback)
        val photo = File(main.cacheDir, "q.jpg")
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        answerQuestionPhoto(main, "QUJD", photo.path)
        val result = script.calls.single()[0] as TImageResult
        assertEquals(listOf(true, "QUJD", File(dir, "q.jpg").path, 30, 40),
            listOf(result.isSuccess, result.image, result.imagePath, result.width, result.height))
        assertTrue(File(dir, "q.jpg").readBytes().contentEquals(photo.readBytes()))
    }

    @Test
    fun startTakePhotoTranslateGivesThePhotoCopiedIntoDirPath() {
        val main = launchMain()
        val script = ScriptFunction()
        val dir = File(main.cacheDir, "translate")
        startTakePhotoTranslateByJs(dir.path, script.callback)
        pickFromAlbum(main, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val result = script.calls.single()[0] as TTranslateResult
        assertEquals(listOf(true, null, dir.path, 64, 48),
            listOf(result.isSuccess, result.errMsg, File(result.imagePath!!).parent, result.width, result.height))
        assertTrue(result.image!!.startsWith("data:image/jpeg;base64,/9j/"))
    }

    @Test
    fun startScanQRCodeDecodesTheCodeOrSaysThereIsNone() {
        val main = launchMain()
        val script = ScriptFunction()
        val matrix = QRCodeWriter().encode("meeting 42", BarcodeFormat.QR_CODE, 200, 200)
        val code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) code.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        startScanQRCodeByJs(script.callback)
        pickFromAlbum(main, code)
        val found = script.calls.single()[0] as TQRCodeResult
        assertEquals(listOf(true, "meeting 42"), listOf(found.isSuccess, found.result))

        startScanQRCodeByJs(script.callback)
        pickFromAlbum(main, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        val none = script.calls[1][0] as TQRCodeResult
        assertEquals(listOf(false, "no QR code"), listOf(none.isSuccess, none.errMsg))
    }
}
