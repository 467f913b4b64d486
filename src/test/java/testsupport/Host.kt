package testsupport

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import com.TelsaVan.telsavanAIClient.MainActivity
import com.TelsaVan.telsavanAIClient.ms_native_call.R
import io.dcloud.uts.UTSCallback
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.msNativeCall.CustomCameraActivity
import uts.sdk.modules.msNativeCall.TAKEPHOTO_RESULT
import uts.sdk.modules.msNativeCall.TakePhotoAQActivity

/** Starts the app's launcher activity, which hands itself to the runtime, as the app does. */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Answers the camera screen that [main] has started through its album button with [picture], as the
 * user would, and hands the screen's result back to [main].
 */
fun pickFromAlbum(main: MainActivity, picture: Bitmap) {
    shadowOf(Looper.getMainLooper()).idle()
    val started = shadowOf(main).nextStartedActivityForResult
    assertEquals(CustomCameraActivity::class.java.name, started.intent.component!!.className)
    assertEquals(1001, started.requestCode)
    val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, started.intent).setup().get()
    camera.findViewById<ImageView>(R.id.albumButton).performClick()
    val pick = shadowOf(camera).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pick.intent.action)
    val file = File(main.cacheDir, "album.png")
    picture.compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
    shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    assertTrue(camera.isFinishing)
    shadowOf(main).receiveResult(started.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
}

/** Answers the question-photo screen that [main] has started with [base64] and [path], as the screen would. */
fun answerQuestionPhoto(main: MainActivity, base64: String, path: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val started = shadowOf(main).nextStartedActivityForResult
    assertEquals(TakePhotoAQActivity::class.java.name, started.intent.component!!.className)
    shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
        Intent().putExtra(TAKEPHOTO_RESULT.KEY.IMG_BASE64, base64).putExtra(TAKEPHOTO_RESULT.KEY.IMG_PATH, path))
}

/** A script-layer function that records the arguments of every call. */
class ScriptFunction {
    val calls = CopyOnWriteArrayList<List<Any?>>()
    val callback = UTSCallback { calls.add(it.toList()) }

    /** Waits, running the main looper, until at least [count] calls have come. */
    fun await(count: Int = 1, millis: Long = 10_000): List<List<Any?>> {
        val end = System.currentTimeMillis() + millis
        while (calls.size < count) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("expected $count calls, got $calls")
            Thread.sleep(10)
        }
        return calls
    }
}
