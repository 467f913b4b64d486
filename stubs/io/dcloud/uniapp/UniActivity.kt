// Stand-in for the app runtime's activity (the host program is not to be had): it hands itself and
// the app context to the runtime bridge and forwards its results and lifecycle events to the
// listeners that the modules register. Where the runtime would show the script layer's pages, it
// shows the app's label.
package io.dcloud.uniapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import io.dcloud.uts.UTSAndroid

open class UniActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.attach(this)
        setContentView(TextView(this).apply { text = applicationInfo.loadLabel(packageManager) })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.dispatchPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        UTSAndroid.dispatchTrimMemory(level)
    }

    override fun onDestroy() {
        UTSAndroid.dispatchDestroy(this)
        super.onDestroy()
    }
}
