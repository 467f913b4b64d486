/*
 * Robolectric tests of the share module's script-facing calls, shareWithSystemByJs and
 * getResourcePathByJs, each run against an activity started by launchMain. Share options come from
 * options(), whose success and fail callbacks append to outcomes, so one list records every result
 * in call order. The tests then compare that list, and the intents that Robolectric captured from
 * the activity, with the expected values.
 */
package uts.sdk.modules.msShare

import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.launchMain

@RunWith(RobolectricTestRunner::class)
class MsShareTest {
    /**
     * Holds "success" or the errCode of each share, in call order; JUnit builds a new instance for
     * each test, so every test starts with an empty list.
     */
    private val outcomes = mutableListOf<Any>()

    /**
     * init runs after the defaults are set, so a test's block can still replace type, success or
     * fail.
     */
    private fun options(type: String, init: ShareOptionJSONObject.() -> Unit = {}) = ShareOptionJSONObject().apply {
        this.type = type
        success = { outcomes.add("success") }
        fail = { outcomes.add(it.errCode) }
        init()
    }

    @Test
    fun textAndFilesAreSharedThroughAChooser() {
        val main = launchMain()
        shareWithSystemByJs(options("text") { summary = "会议纪要"; title = "Share" })
        // nextStartedActivity takes the oldest captured intent off the queue, so it is read after
        // each share to pair that chooser with that share.
        var chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent in EXTRA_INTENT.
        var send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "会议纪要"), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))

        val image = File(main.filesDir, "a.png").apply { writeBytes(byteArrayOf(1)) }
        shareWithSystemByJs(options("image") { imageUrl = "file://" + image.path })
        chooser = shadowOf(main).nextStartedActivity
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", send.type)
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals(listOf<Any>("success", "success"), outcomes)
    }

    @Test
    fun shareFailuresHaveTheirCodes() {
        val main = launchMain()
        shareWithSystemByJs(options("music") { summary = "x" })
        shareWithSystemByJs(options("file"))
        shareWithSystemByJs(options("video") { path = "https://example.com/v.mp4" })
        shareWithSystemByJs(options("file") { path = "/no/such/file.pdf" })
        shareWithSystemByJs(options("text") { summary = "" })
        // One code per call in order: music with only a summary gives 9010001, file without a path
        // 9010002, a remote path and a missing file both 9010003, and an empty summary 9010004.
        assertEquals(listOf<Any>(9010001, 9010002, 9010003, 9010003, 9010004), outcomes)
        // No failing share may start an activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun resourcePathIsLocalOrNull() {
        val main = launchMain()
        assertEquals("/sdcard/a.png", getResourcePathByJs("file:///sdcard/a.png"))
        assertEquals("/sdcard/a.png", getResourcePathByJs("/sdcard/a.png"))
        // A relative path is expected under the launched activity's files folder plus the path.
        assertEquals(main.filesDir.path + "/static/a.png", getResourcePathByJs("static/a.png"))
        for (remote in listOf("https://example.com/a.png", "<svg></svg>", "data:image/png;base64,AA==")) {
            assertNull(getResourcePathByJs(remote))
        }
    }
}
