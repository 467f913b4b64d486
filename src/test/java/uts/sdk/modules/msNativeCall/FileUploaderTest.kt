package uts.sdk.modules.msNativeCall

import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ScriptFunction
import uploadserver.UploadServer

@RunWith(RobolectricTestRunner::class)
class FileUploaderTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: UploadServer
    private val script = ScriptFunction()

    @Before
    fun startServer() {
        server = UploadServer(folder.newFolder("server"))
    }

    @After
    fun stopServer() = server.close()

    private fun uploader(file: File) = FileUploaderByJs().apply {
        setFilePathByJs(file.path)
        setServerUrlByJs(server.chunkUrl)
        setMergeUrlByJs(server.mergeUrl)
        setOssUrlByJs("https://oss.example/meeting/record.pcm")
        setChunkSizeByJs(1000)
    }

    private fun awaitEnd(): List<Any?> {
        val end = System.currentTimeMillis() + 20_000
        while (script.calls.none { it[0] != 0 } && System.currentTimeMillis() < end) Thread.sleep(20)
        return script.calls.first { it[0] != 0 }
    }

    @Test
    fun smallFileReportsProgressThenTheServersAnswer() {
        val file = folder.newFile("note.txt").apply { writeText("minutes of the meeting") }
        FileUploaderByJs().apply { setFilePathByJs(file.path); setServerUrlByJs(server.uploadUrl) }.onUploadSmaleFileByJs(script.callback)
        assertEquals(listOf<Any?>(0, 100, ""), script.calls.first())
        val (type, _, answer) = script.calls.last()
        assertEquals(200, type)
        val url = org.json.JSONObject(answer as String).getString("data")
        assertEquals("minutes of the meeting", server.storedFile(url).readText())
    }

    @Test
    fun smallFileThatIsMissingFails() {
        FileUploaderByJs().apply { setFilePathByJs(folder.root.path + "/none.txt"); setServerUrlByJs(server.uploadUrl) }.onUploadSmaleFileByJs(script.callback)
        assertEquals(-1, script.calls.single()[0])
    }

    @Test
    fun chunkedUploadIsMergedByTheServer() {
        val bytes = ByteArray(2500) { (it % 251).toByte() }
        val file = folder.newFile("record.pcm").apply { writeBytes(bytes) }
        val uploader = uploader(file)
        assertTrue(uploader.checkFileSizeByJs())
        uploader.onUploadChunkFileByJs(script.callback)
        val (type, progress, url) = awaitEnd()
        assertEquals(200, type)
        assertEquals(100, progress)
        assertEquals(listOf(33, 66, 100), script.calls.filter { it[0] == 0 }.map { it[1] })
        assertArrayEquals(bytes, server.storedFile(url as String).readBytes())
    }

    @Test
    fun chunkedUploadToNoServerFails() {
        val file = folder.newFile("record.pcm").apply { writeBytes(ByteArray(1500)) }
        val uploader = uploader(file)
        server.close()
        uploader.onUploadChunkFileByJs(script.callback)
        assertEquals(-1, awaitEnd()[0])
    }

    @Test
    fun fileOfOneChunkIsNotChunked() {
        val uploader = uploader(folder.newFile("short.pcm").apply { writeBytes(ByteArray(1000)) })
        assertFalse(uploader.checkFileSizeByJs())
    }
}
