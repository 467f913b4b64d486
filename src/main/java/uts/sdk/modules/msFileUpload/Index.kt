package uts.sdk.modules.msFileUpload

import uts.sdk.modules.msNativeCall.MyUploadCallback
import uts.sdk.modules.msNativeCall.uploadFileWithFormData

/**
 * 上传文件到服务器
 * @param filePath 源文件路径
 * @param serverPath 服务器地址
 */
public val uploadFileToService: (filePath: String, serverPath: String) -> Unit = {
    filePath: String, serverPath: String ->
    uploadFileWithFormData(filePath, serverPath, MyUploadCallback({}, {}, {}))
}

/**
 * JS entry point; passes both paths through unchanged.
 */
public fun uploadFileToServiceByJs(filePath: String, serverPath: String) {
    uploadFileToService(filePath,serverPath)
}
