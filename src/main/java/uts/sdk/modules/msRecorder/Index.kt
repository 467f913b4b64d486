/*
 * Exposes recorder control to script callers as top-level functions that forward to one shared
 * MAudioRecorder. The ByJs variants turn a UTSCallback into a typed Kotlin function, so
 * initialization and start results reach script as BluetoothData or RecorderData objects.
 */
package uts.sdk.modules.msRecorder

import io.dcloud.uts.UTSCallback

val mBroadcastReceiver: MReceiver = MReceiver()
val recorder: ReadRunnable = ReadRunnable()
/**
 * Every entry point below uses this single instance.
 */
val mAudioRecorder: MAudioRecorder = MAudioRecorder()

val onInitTelsavanRecorder: (callback: (data: BluetoothData) -> Unit) -> Unit = fun(callback: (data: BluetoothData) -> Unit) {
    mAudioRecorder.initRecorder(callback)
}

val onStartMimoseRecorder: (callback: (data: RecorderData) -> Unit) -> Unit = fun(callback: (data: RecorderData) -> Unit) {
    mAudioRecorder.start(callback)
}

val endMimoseRecorder: () -> Unit = fun() {
    mAudioRecorder.stop()
}

val destroyMimoseRecorder: () -> Unit = fun() {
    mAudioRecorder.destroy()
}

fun onInitTelsavanRecorderByJs(callback: UTSCallback) {
    // 复用已缓存在 fnJS 上的包装函数，没有时先创建并缓存
    onInitTelsavanRecorder(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        // Storing the wrapper on fnJS means repeated calls with the same UTSCallback hand the
        // recorder the identical function object.
        callback.fnJS = fun(data: BluetoothData) {
            callback.invoke(data)
        }
        callback.fnJS
    } as (data: BluetoothData) -> Unit)
}

fun onStartMimoseRecorderByJs(callback: UTSCallback) {
    // 复用已缓存在 fnJS 上的包装函数，没有时先创建并缓存
    onStartMimoseRecorder(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(data: RecorderData) {
            callback.invoke(data)
        }
        callback.fnJS
    } as (data: RecorderData) -> Unit)
}

fun endMimoseRecorderByJs() {
    endMimoseRecorder()
}

fun destroyMimoseRecorderByJs() {
    destroyMimoseRecorder()
}
