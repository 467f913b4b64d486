/*
 * Tests the msNativeCall bridge functions under Robolectric: clipboard writes, the camera preview
 * with an album pick, the camera screen's album thumbnail, dragging the crop box, the
 * question-photo screen, document and file picks, opening an app by deep link, reading images as
 * data URLs, permission requests and running work off the main thread. Most tests start
 * MainActivity with launchMain and call a ByJs function with a ScriptFunction callback. They then
 * play back the answer the system would give, through shadowOf(main).receiveResult or testsupport
 * helpers, and check script.calls.
 */
package uts.sdk.modules.msNativeCall

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.ImageView
import com.TelsaVan.telsavanAIClient.MainActivity
import com.TelsaVan.telsavanAIClient.ms_native_call.R
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromiseRejection
import io.dcloud.uts._uA
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.MediaProvider
import testsupport.ScriptFunction
import testsupport.answerQuestionPhoto
import testsupport.launchMain
import testsupport.pickFromAlbum

@RunWith(RobolectricTestRunner::class)
class MsNativeCallTest {
    /**
     * Writes the bytes to a file of that name in the application cache directory and returns it; a
     * repeated name overwrites the earlier file.
     */
    private fun tempFile(name: String, bytes: ByteArray) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun writeClipBoardHoldsTextAndHtml() {
        launchMain()
        val script = ScriptFunction()
        // After the clip is set, the callback gets a single call, (0, "success").
        writeClipBoardByJs("plain", "<b>bold</b>", script.callback)
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("plain", clip.getItemAt(0).text)
        val html = clip.getItemAt(0).htmlText
        // The HTML form wraps the given markup in a document that has a UTF-8 meta tag and puts it
        // in the body after a newline and tabs, so the check looks for both pieces instead of
        // comparing the whole text.
        assertTrue(html.contains("<meta charset=\"UTF-8\">") && html.contains("<body>\n\t\t\t\t\t<b>bold</b>"))
        assertEquals(listOf(listOf<Any?>(0, "success")), script.calls)
    }

    @Test
    fun cameraPreviewAlbumPathReachesTheScript() {
        val main = launchMain()
        val script = ScriptFunction()
        // The call returns true once it has started the preview.
        assertTrue(gotoCameraPreviewByJs(script.callback))
        pickFromAlbum(main, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        // The activity started for result is answered with RESULT_OK and no data. The script then
        // gets one call with error 0, an existing file path, and the 64 × 48 size of the bitmap
        // given to pickFromAlbum.
        main.startActivityForResult(Intent(Intent.ACTION_SEND), 7)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val (err, path, width, height) = script.calls.single()
        assertEquals(0, err)
        assertTrue(File(path as String).exists())
        assertEquals(listOf(64, 48), listOf(width, height))
    }

    @Test
    fun cameraScreenShowsTheNewestGalleryPicture() {
        val main = launchMain()
        // Read permission, media row 5, and the PNG bytes registered for that row's content uri
        // let the camera screen load this picture; an 8-pixel width shows that the album button
        // shows this image.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        MediaProvider("5", "/sdcard/DCIM/new.png", 100).register()
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main.contentResolver).registerInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5),
            picture.toByteArray().inputStream())
        // setup runs the activity through create, start and resume, so the album button is already
        // filled when get returns it.
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java).setup().get()
        assertEquals(8, (camera.findViewById<ImageView>(R.id.albumButton).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun cropBoxDraggedPastTheBorderKeepsItsSize() {
        // Calling layout gives the view 500 × 400 bounds without a parent.
        val view = CropRectangleView(RuntimeEnvironment.getApplication(), null).apply { layout(0, 0, 500, 400) }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150f, 150f, 0))
        // The drag moves by (-130, +150) from the touch at (150, 150). The expected box is 300 ×
        // 200 and rests on the left edge and on the bottom at 400, so the move is clamped at the
        // border while the size stays the same.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20f, 300f, 0))
        assertEquals(Rect(0, 200, 300, 400), view.cropRect)
    }

    /** Opens the question-photo screen and answers it with [base64] and [path], as the screen would. */
    private fun takePhotoAQ(base64: String, path: String, main: MainActivity = launchMain()): ScriptFunction {
        val script = ScriptFunction()
        // The callback is registered before answerQuestionPhoto replies, so the reply reaches this
        // script.
        gotoTakePhotoAQByJs(script.callback)
        answerQuestionPhoto(main, base64, path)
        return script
    }

    @Test
    fun takePhotoAQResultReachesTheScriptOnce() {
        val main = launchMain()
        // Both rounds use the same activity, so the second photo is answered where the first one
        // was.
        val first = takePhotoAQ("QUJD", "/photos/q.jpg", main)
        val photo = first.calls.single()[1] as UTSJSONObject
        assertEquals("QUJD", photo["imageBase64"])
        assertEquals("/photos/q.jpg", photo["imagePath"])

        val second = takePhotoAQ("REVG", "/photos/r.jpg", main)
        assertEquals("/photos/r.jpg", (second.calls.single()[1] as UTSJSONObject)["imagePath"])
        // A file pick on the same activity that is then cancelled must not call either earlier
        // photo callback again; each keeps exactly one call.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        openSystemFilePickByJs(TFilePickOption(1), ScriptFunction().callback)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(1, 1), listOf(first.calls.size, second.calls.size))
    }

    @Test
    fun takePhotoAQReadsTheImageWhenNoBase64ComesBack() {
        // When the base64 answer is empty, the image is read from the path. Bytes 1, 2, 3 encode
        // to AQID, and the .png extension gives the image/png prefix.
        val script = takePhotoAQ("", tempFile("q.png", byteArrayOf(1, 2, 3)).path)
        assertEquals("data:image/png;base64,AQID", (script.calls.single()[1] as UTSJSONObject)["imageBase64"])
    }

    @Test
    fun pickFileGivesEachPickedDocumentInBase64OrMinusOne() {
        val main = launchMain()
        val script = ScriptFunction()
        pickFileByJs("image", 1, script.callback)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(started.intent.action, started.intent.type))
        // The pick is answered with a file uri for three bytes; the script gets (0, "AQID"), plain
        // base64 with no data-URL prefix.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(tempFile("a.png", byteArrayOf(1, 2, 3)))))
        pickFileByJs("file", 1, script.callback)
        // A cancelled pick of kind "file" gives (-1, "").
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf<Any?>(0, "AQID"), listOf<Any?>(-1, "")), script.calls)
    }

    @Test
    fun wechatOfficialAccountOpensOnlyWhenWechatIsInstalled() {
        val main = launchMain()
        gotoWechatOfficialAccountByJs("gh_123", ScriptFunction().callback)
        // While the target package is not installed, no activity is started.
        assertNull(shadowOf(main).nextStartedActivity)

        // Once the package is installed, the call starts ACTION_VIEW with a deep link that carries
        // the given account id.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        gotoWechatOfficialAccountByJs("gh_123", ScriptFunction().callback)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("weixin://dl/officialaccount?officialAccountID=gh_123", intent.dataString)
    }

    @Test
    fun readExtendImageIsADataUrl() {
        // The upper-case .JPG extension still maps to image/jpeg; bytes -1, -40, -1 encode to
        // "/9j/".
        val file = tempFile("pic.JPG", byteArrayOf(-1, -40, -1))
        assertEquals("data:image/jpeg;base64,/9j/", readExtendImageByJs(file.path))
    }

    @Test
    fun readExtendImageOfAPathWithoutOrWithAnUnknownExtensionThrows() {
        // A path with no extension fails with a fixed message; an unknown extension fails with the
        // extension itself as the message.
        for ((path, message) in listOf("/no/extension" to "selectd file isn't real file", "/a/b.zzqq" to "zzqq")) {
            try {
                readExtendImageByJs(path)
                // fail throws AssertionError, which the IOException catch does not take, so a
                // missing throw fails the test.
                fail("expected an IOException")
            } catch (e: java.io.IOException) {
                assertEquals(message, e.message)
            }
        }
    }

    @Test
    fun requestPermissionAsyncResolvesTrueWhenAllAreGranted() {
        val main = launchMain()
        // runBlocking only gets the Deferred back; the permission result is fed in next, and only
        // then is the value awaited.
        val deferred = runBlocking { requestPermissionAsyncByJs(_uA(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) }
        val request = shadowOf(main).lastRequestedPermission
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so both permissions are granted
        // here.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        assertEquals(true, runBlocking { withTimeout(5000) { deferred.await() } })
    }

    @Test
    fun requestPermissionAsyncRejectsWithTheGrantedOrDeniedList() {
        val main = launchMain()
        val partial = runBlocking { requestPermissionAsyncByJs(_uA(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) }
        var request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, -1))
        // With CAMERA granted and RECORD_AUDIO denied, the rejection reason is the list of granted
        // permissions.
        assertEquals(listOf(Manifest.permission.CAMERA), rejection(partial))

        val next = launchMain()
        // With every permission denied, the reason is the list of denied permissions, which here
        // is just CAMERA.
        val denied = runBlocking { requestPermissionAsyncByJs(_uA(Manifest.permission.CAMERA)) }
        request = shadowOf(next).lastRequestedPermission
        next.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(listOf(Manifest.permission.CAMERA), rejection(denied))
    }

    /**
     * Awaits for at most five seconds and returns the UTSPromiseRejection reason; a resolved value
     * fails the test, and a timeout throws TimeoutCancellationException instead.
     */
    private fun rejection(deferred: kotlinx.coroutines.Deferred<Any?>): Any? = try {
        runBlocking { withTimeout(5000) { deferred.await() } }
        fail("expected a rejection")
    } catch (e: UTSPromiseRejection) {
        e.reason
    }

    @Test
    fun runAtIoThreadRunsOffTheMainThread() {
        launchMain()
        var thread: Thread? = null
        val script = ScriptFunction()
        // The callback records its thread and then calls script.callback, which is the call
        // script.await waits for.
        runAtIoThreadByJs(io.dcloud.uts.UTSCallback { thread = Thread.currentThread(); script.callback() })
        script.await()
        // A null thread would also differ from the main looper's thread, so assertNotNull is
        // needed as well.
        assertNotEquals(Looper.getMainLooper().thread, thread)
        assertNotNull(thread)
    }
}
