// Stand-in for the app runtime's Android bridge (the host program, served by no registry): only the
// members that the modules call. The runtime's activity (io.dcloud.uniapp.UniActivity) hands itself
// in and forwards its activity results, permission results, trim-memory and destroy here.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

object UTSAndroid {
    private var activity: Activity? = null
    private var appContext: Context? = null
    private val activityResultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()
    private val destroyListeners = mutableListOf<() -> Unit>()
    private val trimMemoryListeners = mutableListOf<(Number) -> Unit>()
    private val permissionRequests = mutableMapOf<Int, (Array<out String>, IntArray) -> Unit>()
    private var nextPermissionRequest = 0x5000

    /** Called by the runtime's activity when it is created: a new runtime with no listeners yet. */
    fun attach(uniActivity: Activity) {
        activity = uniActivity
        appContext = uniActivity.applicationContext
        activityResultListeners.clear()
        destroyListeners.clear()
        trimMemoryListeners.clear()
        permissionRequests.clear()
    }

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = activity

    fun getDispatcher(name: String): UTSDispatcher = UTSDispatcher(name)

    fun getJavaClass(obj: Any): Class<*> = obj.javaClass

    /** Each caller registers as it starts the screen whose result it waits for: the new listener replaces the last. */
    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultListeners.clear()
        activityResultListeners.add(listener)
    }

    fun onAppActivityDestroy(listener: () -> Unit) {
        destroyListeners.add(listener)
    }

    fun onAppTrimMemory(listener: (level: Number) -> Unit) {
        trimMemoryListeners.add(listener)
    }

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Asks for the permissions unless all are granted. onGranted gets (all granted, granted list) when any is
     * granted; onDenied gets (never ask again, denied list) when any is denied.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        onGranted: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        onDenied: (doNotAsk: Boolean, deniedList: UTSArray<String>) -> Unit
    ) {
        if (checkSystemPermissionGranted(activity, permissions)) {
            onGranted(true, UTSArray.fromNative(permissions))
            return
        }
        val requestCode = nextPermissionRequest++
        permissionRequests[requestCode] = { names, results ->
            val granted = UTSArray<String>()
            val denied = UTSArray<String>()
            // An interrupted request answers with empty arrays: every permission counts as denied.
            (if (names.isEmpty()) permissions.toTypedArray() else names).forEachIndexed { i, name ->
                if (results.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(name) else denied.add(name)
            }
            if (granted.isNotEmpty()) onGranted(denied.isEmpty(), granted)
            if (denied.isNotEmpty()) {
                onDenied(denied.any { !activity.shouldShowRequestPermissionRationale(it) }, denied)
            }
        }
        activity.requestPermissions(permissions.toTypedArray(), requestCode)
    }

    /** Keeps an absolute path; puts a relative one (or a unifile:// one) under the app's files folder. */
    fun convert2AbsFullPath(path: String): String {
        if (path.startsWith("/")) return path
        return File(appContext!!.filesDir, path.removePrefix("unifile://")).absolutePath
    }

    fun getFileProviderUri(file: File): Uri = Uri.fromFile(file)

    internal fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }

    internal fun dispatchPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionRequests.remove(requestCode)?.invoke(permissions, grantResults)
    }

    internal fun dispatchTrimMemory(level: Int) {
        trimMemoryListeners.toList().forEach { it(level) }
    }

    internal fun dispatchDestroy(uniActivity: Activity) {
        destroyListeners.toList().forEach { it() }
        if (activity === uniActivity) activity = null
    }
}

/** Runs work off the caller's thread: "main" on the main looper, any other name on a background pool. */
class UTSDispatcher(private val name: String) {
    fun async(action: (Any?) -> Unit, param: Any?) {
        if (name == "main") Handler(Looper.getMainLooper()).post { action(param) }
        else background.execute { action(param) }
    }

    private companion object {
        val background = Executors.newCachedThreadPool { r -> Thread(r, "uts-io").apply { isDaemon = true } }
    }
}
