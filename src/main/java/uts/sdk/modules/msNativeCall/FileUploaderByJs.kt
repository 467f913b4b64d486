/*
 * Exposes FileUploader's setters, size check and upload methods under ByJs names. Each upload
 * method first wraps a UTSCallback into the three-argument lambda that the base class expects.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSCallback

open class FileUploaderByJs : FileUploader() {
  open fun setFilePathByJs(filePath: String) {
    setFilePath(filePath);
  }

  open fun setServerUrlByJs(serverUrl: String) {
    setServerUrl(serverUrl);
  }

  open fun setMergeUrlByJs(mergeUrl : String) {
    setMergeUrl(mergeUrl);
  }

  open fun setOssUrlByJs(ossUrl: String) {
    setOssUrl(ossUrl);
  }

  open fun setFileNameByJs(fileName: String) {
    setFileName(fileName);
  }

  open fun setChunkSizeByJs(chunkSize: Long) {
    setChunkSize(chunkSize);
  }

  open fun checkFileSizeByJs() : Boolean {
    return checkFileSize();
  }

  open fun onUploadChunkFileByJs(callback : UTSCallback) {
    // The wrapper is created once and cached in fnJS, so later calls with the same UTSCallback
    // reuse it. The wrapper passes type, progress and data through unchanged.
    if (callback.fnJS == null) {
      callback.fnJS = {
        type: Number, progress: Int, data: String ->
          callback.invoke(type, progress, data);
      }
    }
    // If fnJS was already set to something other than a three-argument function, this cast fails.
    onUploadChunkFile(callback.fnJS as (type: Number, progress: Int, data: String) -> Unit);
  }
  open fun onUploadSmaleFileByJs(callback : UTSCallback) {
    if (callback.fnJS == null) {
      callback.fnJS = {
        type: Number, progress: Int, data: String ->
          callback.invoke(type, progress, data);
      }
    }
    // The wrapping is the same as above, but this path starts the single form-data upload instead.
    onUploadSmaleFile(callback.fnJS as (type: Number, progress: Int, data: String) -> Unit);
  }
}
