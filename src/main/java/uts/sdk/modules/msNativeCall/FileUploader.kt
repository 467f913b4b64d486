/*
 * Stores upload settings through setters, then starts either a chunked upload through
 * ChunkUploadManager or a single form-data upload, and sends all results to one caller callback.
 * Each upload method reads the fields when it is called, so the settings must be set first.
 * Success, failure and progress reach the callback as type codes 200, -1 and 0, each with the
 * latest progress value. checkFileSize compares the file length with chunkSize.
 */
package uts.sdk.modules.msNativeCall

import java.io.File

open class FileUploader {
    private var filePath: String = "" // 要上传的文件路径
    private var serverUrl: String = "" // 服务器上传地址
    private var fileName: String = "" // 文件名
    private var mergeUrl: String = "" // 合并的服务器上传地址
    private var ossUrl: String = "" // oss上传地址
    /**
     * The default is 30 MiB (31457280 bytes). checkFileSize also uses this value as its threshold.
     */
    private var chunkSize: Long = 30 * 1024 * 1024;
    /**
     * This is the last percent recorded by onProgress. Success and failure reports send it again.
     */
    private var currentProgress = 0;

    /**
     * This no-op default lets the lambdas below run safely before an upload method replaces it.
     */
    private var callback: (type: Number, progress: Int, data: String) -> Unit = { _type: Number, _: Int, _data: String -> };
    private var onSuccess = { res: String ->
        callback(200, currentProgress, res)
    }
    private var onFailure = { err: String ->
        callback(-1, currentProgress, err)
    }
    
    private var onProgress = { progress: Int ->
        currentProgress = progress;
        callback(0, currentProgress, "");
    }

    open fun setFilePath(filePath: String) {
        this.filePath = filePath;
    }

    open fun setServerUrl(serverUrl: String) {
        this.serverUrl = serverUrl;
    }

    open fun setMergeUrl(mergeUrl: String) {
        this.mergeUrl = mergeUrl;
    }

    open fun setOssUrl(ossUrl: String) {
        this.ossUrl = ossUrl;
    }

    open fun setFileName(fileName: String) {
        this.fileName = fileName;
    }

    open fun setChunkSize(chunkSize: Long) {
        this.chunkSize = chunkSize;
    }

    open fun checkFileSize(): Boolean {
        var file: File = File(filePath);
        var status: Boolean;
        // Only a file strictly larger than chunkSize returns true. A file exactly chunkSize long,
        // or a missing file (File.length gives 0), returns false.
        if (file.length() > chunkSize) {
            status = true;
        } else {
            status = false;
        }

        return status;
    }

    open fun onUploadChunkFile(callback: (type: Number, progress: Int, data: String) -> Unit) {
        var uploadChunkFile = ChunkUploadManager(filePath, chunkSize, serverUrl, mergeUrl,ossUrl, 4, 2);
        var myUploadCallback = MyUploadCallback(onSuccess, onFailure, onProgress);
        // The lambdas read this field when they run, not when they are built, so they reach the
        // newly assigned callback.
        this.callback = callback;
        // The listener's progress is multiplied by 100 and truncated, so 0.457 becomes 45.
        uploadChunkFile.setProgressListener { progress -> onProgress((progress * 100).toInt()) }
        // This listener reports only a failed completion.
        uploadChunkFile.setCompleteListener { success -> if (!success) onFailure("上传失败") }
        uploadChunkFile.start(myUploadCallback);
    }

    open fun onUploadSmaleFile(callback: (type: Number, progress: Int, data: String) -> Unit) {
        var myUploadCallback = MyUploadCallback(onSuccess, onFailure, onProgress);
        this.callback = callback;
        uploadFileWithFormData(filePath, serverUrl, myUploadCallback);
    }
}
