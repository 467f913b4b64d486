/*
 * Upload events: a final response string, an error string and an Int progress value.
 */
package uts.sdk.modules.msNativeCall

interface UploadCallback {
    fun onSuccess(response: String)
    fun onFailure(error: String)
    fun onProgress(progress: Int)
}
