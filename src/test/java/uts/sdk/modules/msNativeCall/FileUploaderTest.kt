/*
 * Runs FileUploaderByJs and ChunkUploadManager against local HTTP servers and covers these cases:
 * a one-request upload, a chunked upload that the server merges, a missing file, a closed server,
 * a retried chunk, a failed merge and a cancel in the middle of a part. startServer gives each
 * test a fresh UploadServer and stopServer closes it. Results arrive through script, whose calls
 * list holds each callback's arguments; the first argument is 0 for progress, 200 for success and
 * -1 for failure. Chunked uploads end asynchronously, so awaitEnd polls for the first call that is
 * not progress.
 */
package uts.sdk.modules.msNativeCall

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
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
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty call list.
     */
    private val script = ScriptFunction()

    @Before
    fun startServer() {
        server = UploadServer(folder.newFolder("server"))
    }

    @After
    fun stopServer() = server.close()

    /**
     * Uses 1000-byte chunks, so a 2500-byte file splits into parts of 1000, 1000 and 500 bytes,
     * and a 1500-byte file splits into two parts.
     */
    private fun uploader(file: File) = FileUploaderByJs().apply {
        setFilePathByJs(file.path)
        setServerUrlByJs(server.chunkUrl)
        setMergeUrlByJs(server.mergeUrl)
        setOssUrlByJs("https://oss.example/meeting/record.pcm")
        setChunkSizeByJs(1000)
    }

    /**
     * Polls every 20 ms for up to 20 seconds for the first call whose type is not 0 and returns
     * its arguments; if none arrives, first throws NoSuchElementException and the test fails.
     */
    private fun awaitEnd(): List<Any?> {
        val end = System.currentTimeMillis() + 20_000
        while (script.calls.none { it[0] != 0 } && System.currentTimeMillis() < end) Thread.sleep(20)
        return script.calls.first { it[0] != 0 }
    }

    @Test
    fun smallFileReportsProgressThenTheServersAnswer() {
        val file = folder.newFile("会议纪要.txt").apply { writeText("minutes of the meeting") }
        // There is no wait here: the assertions read script.calls as soon as onUploadSmaleFileByJs
        // returns.
        FileUploaderByJs().apply { setFilePathByJs(file.path); setServerUrlByJs(server.uploadUrl) }.onUploadSmaleFileByJs(script.callback)
        // The first call is progress 100 with an empty message, and it comes before the server's
        // answer.
        assertEquals(listOf<Any?>(0, 100, ""), script.calls.first())
        val (type, _, answer) = script.calls.last()
        assertEquals(200, type)
        // The last call carries the server's JSON body; its data field is the stored file's url,
        // and the stored name keeps the non-ASCII file name.
        val url = org.json.JSONObject(answer as String).getString("data")
        assertEquals("会议纪要.txt", server.storedFile(url).name)
        assertEquals("minutes of the meeting", server.storedFile(url).readText())
    }

    @Test
    fun smallFileThatIsMissingFails() {
        // The path names a file that was never created, so single() requires exactly one call, a
        // -1 failure, with no progress before it.
        FileUploaderByJs().apply { setFilePathByJs(folder.root.path + "/none.txt"); setServerUrlByJs(server.uploadUrl) }.onUploadSmaleFileByJs(script.callback)
        assertEquals(-1, script.calls.single()[0])
    }

    @Test
    fun chunkedUploadIsMergedByTheServer() {
        // The values cycle from 0 to 250, so a reordered or dropped part would change the merged
        // bytes.
        val bytes = ByteArray(2500) { (it % 251).toByte() }
        val file = folder.newFile("record.pcm").apply { writeBytes(bytes) }
        val uploader = uploader(file)
        // 2500 bytes is more than one 1000-byte chunk, so the file counts as needing chunks;
        // compare fileOfOneChunkIsNotChunked.
        assertTrue(uploader.checkFileSizeByJs())
        uploader.onUploadChunkFileByJs(script.callback)
        val (type, progress, url) = awaitEnd()
        assertEquals(200, type)
        assertEquals(100, progress)
        // Three parts give 33, 66 and 100, which matches a truncated percentage of parts sent; for
        // example, 2 of 3 gives 66.
        assertEquals(listOf(33, 66, 100), script.calls.filter { it[0] == 0 }.map { it[1] })
        assertArrayEquals(bytes, server.storedFile(url as String).readBytes())
    }

    @Test
    fun chunkedUploadToNoServerFails() {
        val file = folder.newFile("record.pcm").apply { writeBytes(ByteArray(1500)) }
        val uploader = uploader(file)
        // Nothing listens at the chunk url once the server is closed, so the upload ends with a -1
        // call.
        server.close()
        uploader.onUploadChunkFileByJs(script.callback)
        assertEquals(-1, awaitEnd()[0])
    }

    /** A server whose nth chunk post gets the HTTP status [chunkStatus] gives, and whose merge answers [mergeCode]. */
    private class ChunkServer(val mergeCode: Int = 200, val chunkStatus: (Int) -> Int) {
        /**
         * Counts every chunk post, retries included; chunkStatus receives the count after it is
         * incremented, so the first post is number 1.
         */
        val chunks = AtomicInteger()
        val merges = AtomicInteger()
        /**
         * Port 0 lets the system choose a free loopback port, and the url is built from the port
         * actually bound.
         */
        val url = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).run {
            // The request body is read in full before the reply; the JSON code is always 200 here,
            // so only the HTTP status marks a chunk as failed.
            createContext("/chunk") { it.requestBody.readBytes(); answer(it, chunkStatus(chunks.incrementAndGet()), 200) }
            // The HTTP status is always 200 here, so only the JSON code tells the uploader whether
            // the merge worked.
            createContext("/merge") { merges.incrementAndGet(); answer(it, 200, mergeCode) }
            start()
            "http://127.0.0.1:${address.port}"
        }

        private fun answer(exchange: HttpExchange, status: Int, code: Int) {
            val body = """{"code":$code,"data":"merged"}""".toByteArray()
            // The fixed body length is sent with the headers before the body is written and the
            // stream is closed.
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    @Test
    fun chunkedUploadRetriesAFailedPartAndFailsOnAFailedMerge() {
        val file = folder.newFile("record.pcm").apply { writeBytes(ByteArray(1500)) }
        // Two rounds run over the same 1500-byte file. Merge code 200 ends with (200, 100,
        // "merged"); merge code 500 ends with -1, progress 100 and the failure text, so progress
        // reaches 100 before the merge result is known.
        for ((mergeCode, end) in listOf(200 to listOf<Any?>(200, 100, "merged"), 500 to listOf<Any?>(-1, 100, "上传失败"))) {
            // Only the first chunk post gets HTTP 500, so one retry plus two parts gives three
            // posts in each round.
            val chunkServer = ChunkServer(mergeCode) { if (it == 1) 500 else 200 }
            // awaitEnd returns the first call that is not progress, so without clearing, the
            // second round would see the first round's end.
            script.calls.clear()
            uploader(file).apply { setServerUrlByJs(chunkServer.url + "/chunk"); setMergeUrlByJs(chunkServer.url + "/merge") }
                .onUploadChunkFileByJs(script.callback)
            assertEquals(end, awaitEnd())
            assertEquals(3, chunkServer.chunks.get())
        }
    }

    @Test
    fun cancelDuringAPartSendsNoLaterPartAndCompletesOnce() {
        val sent = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The first chunk post counts down sent and then blocks until release, which holds the
        // upload inside its first part while cancel runs.
        val chunkServer = ChunkServer { sent.countDown(); release.await(); 200 }
        val completions = CopyOnWriteArrayList<Boolean>()
        // The manager is driven directly so that its complete listener can be observed; this
        // 2500-byte file would need three parts.
        val manager = ChunkUploadManager(folder.newFile("record.pcm").apply { writeBytes(ByteArray(2500)) }.path, 1000,
            chunkServer.url + "/chunk", chunkServer.url + "/merge", "record.pcm").setCompleteListener { completions.add(it) }
        // The three callbacks do nothing; only the completions and the server counters are
        // checked.
        manager.start(MyUploadCallback({}, {}, {}))
        sent.await()
        manager.cancel()
        release.countDown()
        // Gives any later part or merge time to reach the server before the counts are read.
        Thread.sleep(500)
        // There is exactly one completion and it is false, so the released part does not complete
        // the upload a second time.
        assertEquals(listOf(false), completions)
        // One chunk post and no merge: nothing after the cancelled part is sent.
        assertEquals(listOf(1, 0), listOf(chunkServer.chunks.get(), chunkServer.merges.get()))
    }

    @Test
    fun fileOfOneChunkIsNotChunked() {
        // A file of exactly one chunk size, 1000 bytes, does not count as needing chunks.
        val uploader = uploader(folder.newFile("short.pcm").apply { writeBytes(ByteArray(1000)) })
        assertFalse(uploader.checkFileSizeByJs())
    }
}
