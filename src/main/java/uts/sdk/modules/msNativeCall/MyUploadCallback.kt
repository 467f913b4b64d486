/*
 * Adapts UploadCallback to three function values. The constructor replaces the default no-op
 * lambdas with the given ones, and each interface method passes its argument straight to the
 * matching lambda. The open vars can be reassigned later.
 */
package uts.sdk.modules.msNativeCall

open class MyUploadCallback : UploadCallback {
    open var success: (String) -> Unit = fun(res: String) {}
    open var failure: (String) -> Unit = fun(err: String) {}
    open var progress: (Int) -> Unit = fun(_: Int) {}
    constructor(onSuccess: (String) -> Unit, onFailure: (String) -> Unit, onProgress: (Int) -> Unit): super() {
        this.success = onSuccess
        this.failure = onFailure
        this.progress = onProgress
    }

    override fun onSuccess(response: String) {
        // 上传完成的回调
        success(response)
    }

    override fun onFailure(error: String) {
        // 上传失败的回调
        failure(error)
    }

    override fun onProgress(progress: Int) {
        // 上传进度的回调
        this.progress(progress)
    }
}
