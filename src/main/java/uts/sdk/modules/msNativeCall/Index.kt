/*
 * Exposes native Android operations to JS callers: file picking, clipboard writing, camera
 * preview, photo capture, opening an official account page, document reading, permission requests
 * and IO-thread work. Module-level function values hold the implementations, and most of them are
 * bound to functions defined elsewhere. Each ByJs entry point adapts a UTSCallback to the matching
 * Kotlin function type and then delegates. Camera preview and photo capture store the caller's
 * callback in a mutable module variable before posting a runnable to the UI thread.
 * Promise-returning readers are converted to Deferred for suspend callers.
 */
package uts.sdk.modules.msNativeCall

import android.webkit.MimeTypeMap
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.slice
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toLowerCase
import java.io.IOException
import kotlinx.coroutines.Deferred

typealias Fun_pickFile = (err: Number, buffer: String) -> Unit
typealias Fun_writeClipBoard = (err: Number, data: String) -> Unit
typealias Fun_gotoCameraPreview = (err: Number, imagePath: String, width: Number, height: Number) -> Unit
typealias Fun_gotoTakePhotoAQ = (err: Number, imagebase64: UTSJSONObject) -> Unit
typealias Fun_gotoWechatOfficialAccount = (err: Number, msg: String) -> Unit
typealias Fun_openSystemFilePick = (err: Number, res: TFileResult) -> Unit
typealias Fun_runAtIoThread = () -> Unit

/**
 * Mutable so that gotoCameraPreview can replace it on every call; only the most recent caller's
 * callback is held, and a later call overwrites an earlier one.
 */
internal var previewCallback: ((err: Number, imagePath: String, width: Number, height: Number) -> Unit) = previewCallbackFunction

/**
 * Same pattern as previewCallback, but reassigned by gotoTakePhotoAQ.
 */
internal var takephotoCallback: ((err: Number, imagebase64: UTSJSONObject) -> Unit) = takephotoCallbackFunction

internal val readBytes: ((path: String) -> ByteArray) = readBytesFunction
/**
 * Derives a MIME type from the text after the last dot, lowercased, using Android's MimeTypeMap.
 * For example, "/a/b/Photo.JPG" yields the extension "JPG", which is looked up as "jpg". Every
 * failure, including the IOExceptions thrown inside, is caught and rethrown as a new IOException
 * carrying only the message.
 */
internal val getMimeType: ((filePath: String) -> String) = { filePath:String ->
    try {
        var lastPointIndex = filePath.lastIndexOf(".")
        // lastIndexOf gives -1 when there is no dot, so a path without an extension is rejected.
        if(!numberEquals(lastPointIndex, -1)) {
            var ext = filePath.slice(lastPointIndex + 1)
            var contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase())
            if(contentType != null) {
                contentType
            }else{
                // An extension that MimeTypeMap does not know is reported with the extension
                // itself as the message.
                throw IOException(ext)
            }
        } else {
            throw IOException("selectd file isn't real file")
        }
    }
    catch (e: Throwable) {
        throw IOException(e.message)
    }
}

internal val pickFile: ((type: String, count: Number, cb: Fun_pickFile) -> Unit) = pickFileFunction
internal val writeClipBoard: ((text: String, html: String, cb: Fun_writeClipBoard) -> Unit) = writeClipBoardFunction
/**
 * Returns true as soon as the runnable is posted, not when the camera finishes. The !! throws
 * NullPointerException if no uni activity is available.
 */
internal val gotoCameraPreview: ((cb: Fun_gotoCameraPreview) -> Boolean) = { cb:Fun_gotoCameraPreview ->
    previewCallback = cb
    val mActivity = UTSAndroid.getUniActivity()!!
    mActivity.runOnUiThread(CustomCameraIntentRunable())
    true
}
/**
 * Stores the callback first, then posts the runnable on the UI thread; there is no return value,
 * unlike gotoCameraPreview.
 */
internal val gotoTakePhotoAQ: ((cb: Fun_gotoTakePhotoAQ) -> Unit) = { cb:Fun_gotoTakePhotoAQ ->
    takephotoCallback = cb
    val mActivity = UTSAndroid.getUniActivity()!!
    mActivity.runOnUiThread(TakePhotoAQIntentRunable())
}
internal val gotoWechatOfficialAccount: ((officialAccountID: String, cb: Fun_gotoWechatOfficialAccount) -> Unit) = gotoWechatOfficialAccountFunction
internal val readExtendImage: ((path: String) -> String) = readExtendImageFunction
internal val requestPermissionAsync: ((permissionNeed: UTSArray<String>) -> UTSPromise<Any?>) = requestPermissionAsyncFunction
internal val openSystemFilePick: ((option: TFilePickOption, cb: Fun_openSystemFilePick) -> Unit) = openSystemFilePickFunction

internal val readWordFile: ((fileUrl: String, isDOCX: Boolean) -> UTSPromise<String>) = readWordFileFunction

internal val readExcelFile: ((fileUrl: String, isXLSX: Boolean) -> UTSPromise<String>) = readExcelFileFunction

internal val readPPTFile: ((fileUrl: String, isPPTX: Boolean) -> UTSPromise<String>) = readPPTFileFunction

internal val readPDFFile: ((fileUrl: String) -> UTSPromise<String>) = readPDFFileFunction

internal val readTxtFile: ((fileUrl: String) -> UTSPromise<String>) = readTxtFileFunction

/**
 * Unlike the other members, this one is public rather than internal.
 */
val runAtIoThread: ((call: Fun_runAtIoThread) -> Unit) = runAtIoThreadFunction

// Entry points for JS callers; the native wrapper of a JS callback is created once and cached in fnJS.
fun pickFileByJs(type: String, count: Number, callback: UTSCallback): Unit {
    // On the first call fnJS is null, so a wrapper that forwards both arguments to the JS callback
    // is created and stored. Later calls with the same UTSCallback reuse it. The cast assumes fnJS
    // holds a function of this two-argument shape.
    return pickFile(type, count, (if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, buffer: String) {
            callback(err, buffer)
        }
        callback.fnJS
    }) as (err: Number, buffer: String) -> Unit)
}

fun writeClipBoardByJs(text: String, html: String, callback: UTSCallback): Unit {
    return writeClipBoard(text, html, (if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, data: String) {
            callback(err, data)
        }
        callback.fnJS
    }) as (err: Number, data: String) -> Unit)
}

/**
 * Passes through the Boolean from gotoCameraPreview, which reports only that the preview was
 * launched.
 */
fun gotoCameraPreviewByJs(callback: UTSCallback): Boolean {
    return gotoCameraPreview((if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, imagePath: String, width: Number, height: Number) {
            callback(err, imagePath, width, height)
        }
        callback.fnJS
    }) as (err: Number, imagePath: String, width: Number, height: Number) -> Unit)
}

fun gotoTakePhotoAQByJs(callback: UTSCallback): Unit {
    return gotoTakePhotoAQ((if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, imagebase64: UTSJSONObject) {
            callback(err, imagebase64)
        }
        callback.fnJS
    }) as (err: Number, imagebase64: UTSJSONObject) -> Unit)
}

fun gotoWechatOfficialAccountByJs(officialAccountID: String, callback: UTSCallback): Unit {
    return gotoWechatOfficialAccount(officialAccountID, (if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, msg: String) {
            callback(err, msg)
        }
        callback.fnJS
    }) as (err: Number, msg: String) -> Unit)
}

fun readExtendImageByJs(path: String): String {
    return readExtendImage(path)
}

/**
 * Converts the permission promise to a Deferred so that the suspend caller can await the result.
 */
suspend fun requestPermissionAsyncByJs(permissionNeed: UTSArray<String>): Deferred<Any?> {
    return requestPermissionAsync(permissionNeed).toDeferred()
}

fun openSystemFilePickByJs(option: TFilePickOption, callback: UTSCallback): Unit {
    // Passes a new TFilePickOption built from option.count alone, rather than the caller's
    // instance.
    return openSystemFilePick(TFilePickOption(option.count), (if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(err: Number, res: TFileResult) {
            callback(err, res)
        }
        callback.fnJS
    }) as (err: Number, res: TFileResult) -> Unit)
}

/**
 * The flag selects between the two Word formats inside readWordFile; the resulting String promise
 * is exposed as a Deferred.
 */
suspend fun readWordFileByJs(filePath: String, isDocx: Boolean): Deferred<String> {
    return readWordFile(filePath, isDocx).toDeferred()
}

suspend fun readExcelFileByJs(filePath: String, isXlsx: Boolean): Deferred<String> {
    return readExcelFile(filePath, isXlsx).toDeferred()
}

suspend fun readPPTFileByJs(filePath: String, isPptx: Boolean): Deferred<String> {
    return readPPTFile(filePath, isPptx).toDeferred()
}

/**
 * PDF and plain-text readers take no format flag, only the path.
 */
suspend fun readPDFFileByJs(filePath: String): Deferred<String> {
    return readPDFFile(filePath).toDeferred()
}

suspend fun readTxtFileByJs(filePath: String): Deferred<String> {
    return readTxtFile(filePath).toDeferred()
}

fun runAtIoThreadByJs(callback: UTSCallback): Unit {
    return runAtIoThread((if (callback.fnJS != null) {
        callback.fnJS
    } else {
        // The wrapper takes no arguments, so the JS callback is invoked with none.
        callback.fnJS = fun() {
            callback()
        }
        callback.fnJS
    }) as () -> Unit)
}
