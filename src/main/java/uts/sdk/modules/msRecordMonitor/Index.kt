/*
 * Exposes Android helpers to the JavaScript side: a crash handler that logs and ends the process,
 * listeners for activity destroy and memory trim, notification channel setup, foreground service
 * start and stop, and launching another app by package name. Each ByJs function is a thin wrapper
 * over its Kotlin counterpart. These wrappers adapt a UTSCallback into a String lambda, or a
 * UTSPromise into a Deferred.
 */
package uts.sdk.modules.msRecordMonitor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toString
import kotlinx.coroutines.Deferred

val context = UTSAndroid.getAppContext()

val defaultHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler()

/**
 * Logs the crashing thread's name, a timestamp and the exception's stack, then terminates the
 * process in the finally block.
 */
val crashHandler = object : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            console.log(
                object : UTSJSONObject() {
                    var thread = thread.name
                    var timestamp = Date.now()
                    var error = ex.stackTraceToString()
                }
            )
        } catch (e: Throwable) {
            // The finally block runs even when logging fails, so the crash never returns to the
            // thrown-from thread.
            console.error("Crash handler error:", e)
        } finally {
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(10);
        }
    }
}

/**
 * Replaces the process-wide default handler, so every uncaught exception on any thread from then
 * on ends in crashHandler.
 */
val crashRegister = fun() {
    java.lang.Thread.setDefaultUncaughtExceptionHandler(crashHandler);
}

val onAppDestroy = fun(callback: (String) -> Unit) {
    UTSAndroid.onAppActivityDestroy(fun() {
        // toString(10) renders the millisecond timestamp as decimal digits, giving for example
        // "onAppActivityDestroy- 12345".
        val data = "onAppActivityDestroy- " + Date.now().toString(10)
        console.log(data)
        callback(data)
    })
}

val onAppTrimMemory = fun(callback: (String) -> Unit) {
    UTSAndroid.onAppTrimMemory(fun(level: Number) {
        // Only a timestamp is forwarded, and here it is separated by a space rather than a dash,
        // e.g. "onAppTrimMemory 12345".
        val data = "onAppTrimMemory " + Date.now().toString(10)
        console.log(data)
        callback(data)
    })
}

val ctx = UTSAndroid.getAppContext();

fun requestNotificationPermission() {
    val channelID = "uts-test" // 频道ID
    val builder = NotificationCompat.Builder(UTSAndroid.getAppContext()!!, channelID)
    builder.setAutoCancel(true) // 点击后自动取消
    builder.setContentText("会议记录中,请勿关闭软件") // 内容摘要（简单一句话就行）
    builder.setContentTitle("记录进行中...") // 标题
    builder.setSmallIcon(android.R.drawable.ic_dialog_info)
    builder.setWhen(System.currentTimeMillis())
    builder.setPriority(3)

    builder.setOngoing(false) // 是否持续通知
    builder.setDefaults(Notification.DEFAULT_ALL) // 使用默认策略（声音、震动、呼吸灯）
    val nm = UTSAndroid.getAppContext()!!
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Each call builds a new ID from the current milliseconds, so repeated calls register new
    // channels instead of reusing one. setChannelId below overrides the "uts-test" ID given to the
    // builder.
    val channelId: String = "channelId" + System.currentTimeMillis()
    val channelName: CharSequence = "appName"
    // 创建通知频道
    val notificationChannel = NotificationChannel(
        channelId, channelName,
        NotificationManager.IMPORTANCE_HIGH
    )
    nm.createNotificationChannel(notificationChannel)
    builder.setChannelId(channelId)
    nm.createNotificationChannel(notificationChannel)
    builder.setContentIntent(null)
}

fun startService() {
    // The !! calls throw NullPointerException if no app context is available. Android expects a
    // service started this way to call startForeground promptly.
    val dmIntent = Intent(UTSAndroid.getUniActivity(), UTSAndroid.getJavaClass(ForeService()))
    UTSAndroid.getAppContext()!!.startForegroundService(dmIntent)
}

fun stopService() {
    console.log("stopService", UTSAndroid.getJavaClass(ForeService()).name)
    // Builds the same component intent as startService, so stopService targets the service that
    // startService started.
    val dmIntent = Intent(UTSAndroid.getUniActivity(), UTSAndroid.getJavaClass(ForeService()))
    UTSAndroid.getAppContext()!!.stopService(dmIntent)
}

fun requestIgnoreBatteryOptimizations():UTSPromise<Number>  {
    // The promise always resolves and never rejects: 0 when the activity was started, -1 when any
    // step throws an Exception.
    return UTSPromise(fun(success, fail) {
        try {
            val _packageName = UTSAndroid.getAppContext()!!.packageName
            // getLaunchIntentForPackage returns null when the hard-coded package has no launch
            // activity.
            val intents = UTSAndroid.getUniActivity()!!.packageManager.getLaunchIntentForPackage("com.meizu.safe")
            console.log(intents)
            UTSAndroid.getUniActivity()!!.startActivity(intents)
            success(0)
        } catch (error: Exception) {
            console.log(error)
            error.printStackTrace()
            // 失败时同样以 -1 完成
            success(-1)
        }
    })
}

fun crashRegisterByJs() {
    return crashRegister()
}

fun onAppDestroyByJs(callback: UTSCallback) {
    // The adapter lambda is stored in callback.fnJS, so later calls with the same callback reuse
    // that one function object.
    return onAppDestroy(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(eventName: String) {
            callback(eventName)
        }
        callback.fnJS
    } as (eventName: String) -> Unit)
}

fun onAppTrimMemoryByJs(callback: UTSCallback) {
    // Same caching of the adapter in callback.fnJS as in onAppDestroyByJs.
    return onAppTrimMemory(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(event: String) {
            callback(event)
        }
        callback.fnJS
    } as (event: String) -> Unit)
}

fun requestNotificationPermissionByJs() {
    return requestNotificationPermission()
}

fun startServiceByJs() {
    return startService()
}

fun stopServiceByJs() {
    return stopService()
}

suspend fun requestIgnoreBatteryOptimizationsByJs(): Deferred<Number> {
    // Awaiting the Deferred yields 0 or -1, because the underlying promise only resolves.
    return requestIgnoreBatteryOptimizations().toDeferred()
}
