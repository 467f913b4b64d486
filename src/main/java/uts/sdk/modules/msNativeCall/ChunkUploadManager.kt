/*
 * Uploads one local file to a server in fixed-size parts, then asks a merge endpoint to join them,
 * reporting progress and the result through listeners. start hands a single task to the thread
 * pool. That task reads the file part by part and sends each part in turn through uploadPart,
 * which retries, and uploadChunk, which builds the multipart request. completedParts and
 * failedParts are shared by the upload, the wait loop and updateProgress. Listeners should be set
 * before start, because the task reads them later on the pool thread.
 */
package uts.sdk.modules.msNativeCall

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * chunkSize also sets the size of the read buffer, so it must fit in an Int; the default is 30
 * MiB.
 */
class ChunkUploadManager(
    // 源文件
    private val filePath: String,
    // 分片大小（字节）
    private val chunkSize: Long = 31457280L,
    // 分片上传接口
    private val uploadUrl: String,
    // 合并接口
    private val mergeUrl: String,
    // oss地址
    private val ossUrl: String,
    // 分片的并发数
    private val maxConcurrent: Int = 3,
    // 重试次数
    private val maxRetry: Int = 3,

) {
    private var chunkCallback:UploadCallback? = null

    /**
     * Set to true only by mergeChunks when the merge reply has code 200, and never reset.
     */
    private var mergeSuccess:Boolean=false

    // 线程池
    private val executor: ExecutorService = Executors.newFixedThreadPool(maxConcurrent)

    // 已上传成功的分片
    private val completedParts = ConcurrentHashMap<Int, Boolean>()
    /**
     * Maps a part number to its count of failed attempts. A part that succeeds is removed, and any
     * part still here when the wait ends blocks the merge.
     */
    private val failedParts = ConcurrentHashMap<Int, Int>()

    // 总分片数
    private val totalParts =
        ((File(filePath).length() + chunkSize - 1) / chunkSize).toInt()

    // 回调函数
    private var onProgress: ((Float) -> Unit)? = null

    // 批量上传完成的回调
    private var onComplete: ((Boolean) -> Unit)? = null

    /**
     * Returns this so the setters can be chained before start.
     */
    public fun setProgressListener(listener: (Float) -> Unit): ChunkUploadManager {
        onProgress = listener
        return this
    }

    public fun setCompleteListener(listener: (Boolean) -> Unit): ChunkUploadManager {
        onComplete = listener
        return this
    }

    /**
     * Only one task is submitted, so the parts go out one after another on that pool thread.
     */
    public fun start(callback: UploadCallback){
        chunkCallback = callback
        executor.submit { uploadWithRetry() }
    }

    private fun uploadWithRetry() {
        try {
            // Each read fills at most one buffer; copyOf trims it to the bytes read, so a short
            // last part carries no bytes left over from the previous read.
            BufferedInputStream(FileInputStream(File(filePath))).use { fis ->
                val buffer = ByteArray(chunkSize.toInt())
                var partNumber = 1
                var readBytes: Int
                failedParts.clear()
                // 执行批量上传
                // A cancel shuts the executor down, and no later part is sent.
                while (fis.read(buffer).also { readBytes = it } != -1 && !executor.isShutdown) {
                    uploadPart(buffer.copyOf(readBytes), partNumber++)
                }
            }

            // 等待上传完成
            while (!executor.isShutdown && completedParts.size + failedParts.size < totalParts) {
                // The wait ends once every part has either succeeded or given up. totalParts is
                // the file length divided by chunkSize, rounded up: a 70 MiB file with the default
                // gives 3, and an empty file gives 0, so the wait ends at once and the merge is
                // still requested.
                Thread.sleep(500)
            }

            // The upload counts as complete only when no part is left in failedParts, and not after
            // a cancel.
            val allUploaded = !executor.isShutdown && failedParts.isEmpty()
            // 全部分片上传成功后合并
            if(allUploaded){
                // mergeChunks may return "error" or "", but onSuccess receives the value only when
                // the merge reply had code 200.
                val ossUrl = mergeChunks()
                if(mergeSuccess){
                    println("合并成功")
                    // 合并成功
                    chunkCallback!!.onSuccess(ossUrl)
                }
            }

            // Once the pool is shut down it rejects new tasks, so this manager cannot be started
            // again.
            executor.shutdown()
            onComplete?.invoke(allUploaded && mergeSuccess)
        } catch (e: Exception) {
            e.printStackTrace()
            executor.shutdown()
            onComplete?.invoke(false)
        }
    }

    private fun uploadPart(part: ByteArray, index: Int) {
        // attempt goes on from the part's recorded failures: the first failure waits 1000 ms, the
        // next 2000 ms, until maxRetry attempts have failed.
        var attempt = failedParts[index] ?: 0

        try {
            if (uploadChunk(part, index, totalParts,ossUrl)) {
                completedParts[index] = true
                // Removing the part here keeps it from being counted twice in the wait loop's sum.
                failedParts.remove(index)
                updateProgress()
            } else {
                // 失败时记录失败次数，并按次数等待
                failedParts[index] = ++attempt
                Thread.sleep(attempt * 1000L)
                // A retry is a recursive call with the same bytes that reads the raised count
                // back. With maxRetry 3, a part that always fails is sent 3 times, waits 1 + 2 + 3
                // = 6 s in all, and ends with a count of 3.
                if (attempt < maxRetry && !executor.isShutdown) uploadPart(part, index)
            }
        } catch (e: Exception) {
            // Exceptions such as timeouts or a reply body that is not JSON are counted the same
            // way as a false result.
            failedParts[index] = ++attempt
            Thread.sleep(attempt * 1000L)
            if (attempt >= maxRetry) {
                println("分片 $index 上传失败: ${e.message}")
            } else if (!executor.isShutdown) {
                uploadPart(part, index)
            }
        }
    }

    // 上传单个分片，使用synchronized，一次只能传递一个分片
    @Synchronized
    private fun uploadChunk(chunkData: ByteArray, partNumber: Int, totalParts: Int, ossUrl: String): Boolean {
        val boundary = "----ChunkUploadBoundary${System.currentTimeMillis()}"
        var writer: PrintWriter? = null
        var os: OutputStream? = null
        val timestamp = System.currentTimeMillis()
        val newUrl = URL("$uploadUrl?t=$timestamp")
        val conn = newUrl.openConnection() as HttpURLConnection

        try {
            conn.apply {
                connectTimeout = 30_000
                readTimeout = 60_000
                doOutput = true
                requestMethod = "POST"
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }

            os = conn.outputStream
            // Auto flush does not apply to append, so the explicit flush calls push out each text
            // section.
            writer = PrintWriter(OutputStreamWriter(os, "UTF-8"), true)

            // 当前分片序号
            writer.append("--$boundary").append("\r\n")
            writer.append("Content-Disposition: form-data; name=\"currentPartNumber\"")
                .append("\r\n")
            writer.append("\r\n")
            writer.append(partNumber.toString()).append("\r\n")
            writer.flush()

            // 总分片数
            writer.append("--$boundary").append("\r\n")
            writer.append("Content-Disposition: form-data; name=\"totalPartNumber\"")
                .append("\r\n")
            writer.append("\r\n")
            writer.append(totalParts.toString()).append("\r\n")
            writer.flush()

            // ossurl
            writer.append("--$boundary").append("\r\n")
            writer.append("Content-Disposition: form-data; name=\"url\"")
                .append("\r\n")
            writer.append("\r\n")
            writer.append(ossUrl).append("\r\n")
            writer.flush()

            // 二进制分片数据
            writer.append("--$boundary").append("\r\n")
            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"part_$partNumber\"")
                .append("\r\n")
            writer.append("Content-Type: application/octet-stream").append("\r\n")
            writer.append("\r\n")
            // This flush must come before chunkData is written straight to os, or the buffered
            // headers would land after the binary bytes.
            writer.flush()

            // 将文件数据写入请求流
            os?.write(chunkData)
            os?.flush()
            writer.append("\r\n")
            writer.flush()

            // 添加结束boundary
            writer.append("--$boundary--").append("\r\n")
            writer.flush()

            // Reading responseCode sends the request; any status other than 200 counts as a failed
            // attempt.
            if (conn.responseCode != 200) return false

            val data = conn.inputStream.bufferedReader().use { it.readText() }
            var jsonObject = JSONObject(data)
            // A reply with no code field counts as 500, so only an explicit code 200 makes the
            // part succeed.
            val code = jsonObject.optInt("code", 500)
            println("分片上传的返回code")
            println(code)
            return code == 200
        } finally {
            // Runs after the early return false as well.
            writer?.close()
            os?.close()
            conn.disconnect()
        }
    }

    private fun mergeChunks(): String {
        var conn: HttpURLConnection? = null
        try {
            // 构建合并请求
            val url = URL("$mergeUrl?url=${URLEncoder.encode(ossUrl, "UTF-8")}")
            conn = (url.openConnection() as HttpURLConnection).apply {
                doInput = true
                requestMethod = "GET"
                connectTimeout = 30_000
                readTimeout = 60_000

            }
            if (conn.responseCode != 200) {
                conn.disconnect()
                // mergeSuccess stays false here, so uploadWithRetry does not call onSuccess.
                return "error"
            }

            val data = conn.inputStream.bufferedReader().use { it.readText() }
            var jsonObject = JSONObject(data)
            val code = jsonObject.optInt("code", 500)
            // data中是合并后返回的ossurl
            var mergedFileUrl = jsonObject.optString("data", "")
            println("合并返回code")
            println(code)
            println("合并的ossURL")
            println(mergedFileUrl)
            if (code == 200) {
                mergeSuccess = true
            }
            conn.disconnect()
            return mergedFileUrl

        } catch (e: Exception) {
            e.printStackTrace()
            conn?.disconnect()
            // Any failure, including a body that is not JSON, returns "" with mergeSuccess left
            // false.
            return ""
        }
    }
    private fun updateProgress() {
        // Counts completed parts only: with 3 parts the values are 0.33, 0.67 and 1.0, delivered
        // on the pool thread.
        val progress = completedParts.size.toFloat() / totalParts
        println("progress")
        println(progress)
        onProgress?.invoke(progress)
    }

    // 取消
    public fun cancel() {
        // shutdownNow interrupts the running upload thread, and listeners get false at once. The
        // running part may still finish, but no later part, merge or second completion follows.
        val listener = onComplete
        onComplete = null
        executor.shutdownNow()
        listener?.invoke(false)
    }

}
