/*
 * Sends one local file to a URL as a multipart/form-data POST and reports the outcome through an
 * UploadCallback. Each extraParams entry becomes a text part ahead of the file part named "file".
 * That file part's bytes are streamed with onProgress calls, and getFileMimeType supplies its
 * Content-Type. Only an HTTP 200 reply reaches onSuccess, carrying the body text; every other
 * outcome reaches onFailure.
 */
package uts.sdk.modules.msNativeCall

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

fun uploadFileWithFormData(
    filePath: String,
    serverUrl: String,
    callback: UploadCallback,
    extraParams: Map<String, String> = emptyMap()
) {
    val file = File(filePath)
    if (!file.exists()) {
        callback.onFailure("文件不存在: $filePath")
        return
    }

    // The boundary carries the current time in milliseconds; the same string must appear in the
    // Content-Type header, before each part and in the closing line.
    val boundary = "----WebKitFormBoundary${System.currentTimeMillis()}"
    val LINE_FEED = "\r\n"

    try {
        val url = URL(serverUrl)
        val connection = url.openConnection() as HttpURLConnection

        connection.apply {
            requestMethod = "POST"
            doOutput = true
            doInput = true
            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }

        // use closes the request body, which must be finished before responseCode is read below.
        DataOutputStream(connection.outputStream).use { outputStream ->
            // 添加额外的表单参数
            extraParams.forEach { (key, value) ->
                outputStream.writeBytes("--$boundary$LINE_FEED")
                // Names, values and the file name go out as UTF-8, as writeBytes would keep only each
                // char's low byte.
                outputStream.write("Content-Disposition: form-data; name=\"$key\"$LINE_FEED$LINE_FEED".toByteArray())
                outputStream.write("$value$LINE_FEED".toByteArray())
            }

            // 添加文件参数
            outputStream.writeBytes("--$boundary$LINE_FEED")
            outputStream.write(
                "Content-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"$LINE_FEED".toByteArray()
            )
            outputStream.writeBytes("Content-Type: ${getFileMimeType(file)}$LINE_FEED$LINE_FEED")

            // 写入文件内容
            FileInputStream(file).use { inputStream ->
                val buffer = ByteArray(8192)
                // Progress is the percentage of file.length() written so far: for a 20000-byte
                // file the first 8192-byte chunk gives 8192*100/20000 = 40. An empty file reads -1
                // at once, so onProgress is never called.
                var bytesRead = inputStream.read(buffer)
                var totalBytesRead = 0L
                val fileSize = file.length()

                while (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    val progress = (totalBytesRead * 100 / fileSize).toInt()
                    callback.onProgress(progress)
                    bytesRead = inputStream.read(buffer)
                }
            }

            outputStream.writeBytes("$LINE_FEED--$boundary--$LINE_FEED")
            outputStream.flush()
        }

        val responseCode = connection.responseCode

        if (responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream.bufferedReader().use { reader ->
                val response = reader.readText()
                callback.onSuccess(response)
            }
        } else {
            // 获取错误流信息
            val errorResponse = connection.errorStream?.bufferedReader()?.use(BufferedReader::readText)
            // Any status other than 200, such as 201 or 404, is thrown here and caught below, so
            // it reaches onFailure with the code and any error body in the message.
            throw IOException("服务器返回错误: $responseCode, 详情: $errorResponse")
        }
    } catch (e: Exception) {
        callback.onFailure("上传失败: ${e.message}")
    }
}

fun getFileMimeType(file: File): String {
    // Matching ignores case, so photo.JPG maps to image/jpeg.
    return when (file.extension.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "pdf" -> "application/pdf"
        "txt" -> "text/plain"
        else -> "application/octet-stream"
    }
}
