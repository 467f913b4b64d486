/*
 * Exposes each crypto_android helper to script callers in two forms: a top-level function-typed
 * value that forwards to the helper, and a ByJs function that just invokes that value. Results,
 * including empty-string or false failures, pass through unchanged. It also requests the
 * microphone permission and resolves a file's MIME type.
 */
package uts.sdk.modules.msCrypto

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import java.io.File
import uts.sdk.modules.msNativeCall.getFileMimeType

val hmachav256: (key : String, data : String) -> String = { key, data ->
    crypto_android.hmacSHA256(key, data)
};
fun hmachav256ByJs(key : String, data : String) : String {
    return hmachav256(key, data);
}

val md5: (str : String) -> String = { str ->
    crypto_android.toMD5Hash(str)
};
fun md5ByJs(str : String) : String {
    return md5(str);
}

val sha1: (key : String, data : String) -> String = { key, data ->
    crypto_android.toHMAC_SHA1(key, data)
}
fun sha1ByJs(key : String, data : String) : String {
    return sha1(key, data);
}

val stringToBase64: (str : String) -> String = { str ->
    crypto_android.strToBase64(str)
}
fun stringToBase64ByJs(str : String) : String {
    return stringToBase64(str);
}

val base64ToString: (str : String) -> String = { str ->
    crypto_android.base64ToStr(str)
}
fun base64ToStringByJs(str : String) : String {
    return base64ToString(str);
}

val uuid: () -> String = {
    crypto_android.getUUID()
}
fun uuidByJs() : String {
    return uuid();
}

val telsavanSign : (appid : String, key: String) -> String = { appid, key ->
    crypto_android.toTelsavanSign(appid, key)
}
fun telsavanSignByJs(appID : String, key : String) : String {
    return telsavanSign(appID, key);
}

val deleteFileByPath : (path : String) -> Boolean = { path ->
    crypto_android.deleteFile(path)
}
fun deleteFileByPathByJs(path : String) : Boolean {
    return deleteFileByPath(path);
}

/**
 * Requests RECORD_AUDIO only when it is not already granted; both result callbacks are empty, so
 * the outcome is not reported back.
 */
val requestPermissions : () -> Unit = {
    val permissionsToRequest = _uA("android.permission.RECORD_AUDIO");
    if (!UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permissionsToRequest)) {
        UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permissionsToRequest, { _, _ -> }, { _, _ -> })
    }
}
fun requestPermissionsByJs() {
    requestPermissions();
}

val requestIDFA : () -> Unit = {
	// 安卓
}
fun requestIDFAByJs() {
    requestIDFA();
}

/**
 * Wraps the raw path in a File and hands it to getFileMimeType.
 */
val getFileMineType : (path : String) -> String = { path ->
	getFileMimeType(File(path))
}
fun getFileMineTypeByJs(path : String) : String {
    return getFileMineType(path);
}
