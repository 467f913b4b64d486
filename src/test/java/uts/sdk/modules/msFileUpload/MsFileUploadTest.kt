/*
 * Checks under Robolectric that uploadFileToServiceByJs sends a local file to a local
 * UploadServer, and that the server stores it under the same name with the same non-ASCII text.
 */
package uts.sdk.modules.msFileUpload

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uploadserver.UploadServer

@RunWith(RobolectricTestRunner::class)
class MsFileUploadTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun uploadFileToServiceStoresTheFileOnTheServer() {
        val file = folder.newFile("summary.txt").apply { writeText("会议纪要") }
        // use closes the server even when the assertion throws, so every test leaves it shut down.
        UploadServer(folder.newFolder("server")).use { server ->
            uploadFileToServiceByJs(file.path, server.uploadUrl)
            assertEquals("会议纪要", File(server.root, "summary.txt").readText())
        }
    }
}
