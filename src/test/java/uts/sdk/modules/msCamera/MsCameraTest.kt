package uts.sdk.modules.msCamera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.ScriptFunction
import testsupport.launchMain
import uts.sdk.modules.msNativeCall.TAKEPHOTO_RESULT
import uts.sdk.modules.msNativeCall.TakePhotoAQActivity

@RunWith(RobolectricTestRunner::class)
class MsCameraTest {
    @Test
    fun startTakePhotoAQGivesTheQuestionPhotoAsTImageResult() {
        val main = launchMain()
        val script = ScriptFunction()
        startTakePhotoAQByJs(main.cacheDir.path, script.callback)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(TakePhotoAQActivity::class.java.name, started.intent.component!!.className)

        val photo = File(main.cacheDir, "q.jpg")
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(TAKEPHOTO_RESULT.KEY.IMG_BASE64, "QUJD").putExtra(TAKEPHOTO_RESULT.KEY.IMG_PATH, photo.path))
        val result = script.calls.single()[0] as TImageResult
        assertEquals(listOf(true, "QUJD", photo.path, 30, 40),
            listOf(result.isSuccess, result.image, result.imagePath, result.width, result.height))
    }
}
