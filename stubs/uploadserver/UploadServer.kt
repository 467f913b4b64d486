// Stand-in for the app's upload server, which is not to be had: a small working one on the JDK's
// HTTP server, on 127.0.0.1 and a port of the caller's choosing (0: any free one). It stores what is
// posted under root:
//   POST /upload  multipart field file                       -> {"code":200,"data":"<url of the file>"}
//   POST /chunk   multipart currentPartNumber, totalPartNumber, url, file -> {"code":200}
//   GET  /merge?url=<url>  joins that url's parts in part order -> {"code":200,"data":"<url of the file>"}
package uploadserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class UploadServer(val root: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val totals = HashMap<String, Int>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val uploadUrl: String get() = "$baseUrl/upload"
    val chunkUrl: String get() = "$baseUrl/chunk"
    val mergeUrl: String get() = "$baseUrl/merge"

    init {
        root.mkdirs()
        server.createContext("/upload") { exchange ->
            handle(exchange) {
                val file = multipart(exchange)["file"] ?: return@handle 400 to error("no file")
                val name = File(file.filename ?: "upload").name
                File(root, name).writeBytes(file.bytes)
                200 to """{"code":200,"data":"${fileUrl(name)}"}"""
            }
        }
        server.createContext("/chunk") { exchange ->
            handle(exchange) {
                val fields = multipart(exchange)
                val url = fields["url"]?.text
                val part = fields["currentPartNumber"]?.text?.toIntOrNull()
                val total = fields["totalPartNumber"]?.text?.toIntOrNull()
                val file = fields["file"]
                if (url == null || part == null || total == null || file == null) return@handle 400 to error("missing field")
                synchronized(totals) { totals[url] = total }
                File(partsDir(url).apply { mkdirs() }, part.toString()).writeBytes(file.bytes)
                200 to """{"code":200}"""
            }
        }
        server.createContext("/merge") { exchange ->
            handle(exchange) {
                val url = exchange.requestURI.rawQuery.orEmpty().split("&")
                    .firstOrNull { it.startsWith("url=") }?.let { URLDecoder.decode(it.substring(4), "UTF-8") }
                    ?: return@handle 400 to error("no url")
                val parts = partsDir(url).listFiles().orEmpty().sortedBy { it.name.toInt() }
                if (parts.isEmpty() || parts.size != synchronized(totals) { totals[url] }) {
                    return@handle 200 to """{"code":500,"msg":"parts missing"}"""
                }
                val name = mergedName(url)
                File(root, name).outputStream().use { out -> parts.forEach { out.write(it.readBytes()) } }
                partsDir(url).deleteRecursively()
                200 to """{"code":200,"data":"${fileUrl(name)}"}"""
            }
        }
        server.start()
    }

    /** The stored file that a URL answered by this server names. */
    fun storedFile(url: String): File = File(root, url.substringAfterLast("/files/"))

    override fun close() = server.stop(0)

    private fun fileUrl(name: String) = "$baseUrl/files/$name"

    private fun partsDir(url: String) = File(root, "chunks/" + safeName(url))

    private fun mergedName(url: String) = safeName(url.substringAfterLast("/").ifEmpty { "merged" })

    private fun safeName(text: String) = text.replace(Regex("[^A-Za-z0-9._-]"), "_")

    private fun error(message: String) = """{"code":400,"msg":"$message"}"""

    private fun handle(exchange: HttpExchange, answer: () -> Pair<Int, String>) {
        val (status, body) = try {
            answer()
        } catch (e: Exception) {
            500 to """{"code":500,"msg":"server error"}"""
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class Part(val filename: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8).trim()
    }

    /** The parts of a multipart/form-data body, by field name. */
    private fun multipart(exchange: HttpExchange): Map<String, Part> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return emptyMap()
        val body = exchange.requestBody.readBytes()
        val delimiter = "\r\n--$boundary".toByteArray()
        val parts = HashMap<String, Part>()
        // The body starts with the first delimiter without its leading CRLF.
        var start = indexOf(body, delimiter.copyOfRange(2, delimiter.size), 0) - 2
        while (start >= -2) {
            val headersStart = start + delimiter.size + 2
            if (headersStart > body.size || String(body, headersStart - 2, 2) == "--") break
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), headersStart)
            if (headersEnd < 0) break
            val next = indexOf(body, delimiter, headersEnd + 4)
            if (next < 0) break
            val headers = String(body, headersStart, headersEnd - headersStart, Charsets.UTF_8)
            val name = Regex("; name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val filename = Regex("; filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (name != null) parts[name] = Part(filename, body.copyOfRange(headersEnd + 4, next))
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        if (from < 0) return -1
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
