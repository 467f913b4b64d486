/*
 * Tests the record-monitor bridge: ForeService started and stopped by the script, crash handler
 * registration, MainActivity lifecycle events that reach the script, notification channel creation
 * and the battery-settings shortcut. ForeService is built with Robolectric from the intent
 * startServiceByJs queued, so its foreground notification and its restart path can be inspected
 * directly.
 */
package uts.sdk.modules.msRecordMonitor

import android.app.Notification
import android.app.Service
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.ComponentCallbacks2
import com.TelsaVan.telsavanAIClient.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.ScriptFunction
import testsupport.launchMain

@RunWith(RobolectricTestRunner::class)
class MsRecordMonitorTest {
    @Test
    fun serviceRunsInTheForegroundWithTheRecordingNotification() {
        val main = launchMain()
        startServiceByJs()
        val started = shadowOf(main.application).nextStartedService
        assertEquals(ForeService::class.java.name, started.component!!.className)

        // The intent taken from the start queue goes to buildService; create followed by
        // startCommand runs the normal start path.
        val service = Robolectric.buildService(ForeService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        // The foreground notification id is 102, and it stays the same after the restart below.
        assertEquals(102, shadowOf(service).lastForegroundNotificationId)
        assertEquals(main.getString(R.string.recording_notification_content), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(main.getString(R.string.recording_notification_tip), notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the intent held in the notification's PendingIntent, so tapping the
        // notification opens MainActivity.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // A sticky service that the system restarts is started again with no intent.
        (service as Service).onStartCommand(null, 0, 2)
        // After a start with a null intent, the service is still in the foreground with id 102.
        assertEquals(102, shadowOf(service).lastForegroundNotificationId)

        stopServiceByJs()
        assertEquals(ForeService::class.java.name, shadowOf(main.application).nextStoppedService.component!!.className)
    }

    @Test
    fun crashRegisterMakesTheCrashHandlerTheDefault() {
        // The earlier default handler is restored in finally, so later tests run with the default
        // they started with.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        try {
            crashRegisterByJs()
            // assertSame requires crashHandler itself, not an equal object, to be the thread-wide
            // default.
            assertSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun destroyAndTrimMemoryReachTheScript() {
        // The controller is kept so the test can destroy the activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val destroyed = ScriptFunction()
        val trimmed = ScriptFunction()
        onAppDestroyByJs(destroyed.callback)
        onAppTrimMemoryByJs(trimmed.callback)
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        // The trim callback gets a single string: a fixed prefix and the memory level as a number.
        assertTrue((trimmed.calls.single()[0] as String).matches(Regex("onAppTrimMemory \\d+")))
        controller.destroy()
        // Destroying the activity sends one message: a fixed prefix and a number.
        assertTrue((destroyed.calls.single()[0] as String).matches(Regex("onAppActivityDestroy- \\d+")))
    }

    @Test
    fun requestNotificationPermissionCreatesAChannel() {
        val main = launchMain()
        requestNotificationPermissionByJs()
        val manager = main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one channel is created, and its importance is IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.notificationChannels.single().importance)
    }

    @Test
    fun batteryOptimizationSettingsLaunchWhenInstalled() {
        val main = launchMain()
        // While no matching settings package is installed, the Deferred resolves to -1.
        assertEquals(-1, runBlocking { requestIgnoreBatteryOptimizationsByJs().await() })

        val safe = ComponentName("com.meizu.safe", "com.meizu.safe.SecurityMainActivity")
        // Installing the package and giving its activity a MAIN/LAUNCHER filter makes it
        // resolvable, so the call starts that component and resolves to 0.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = safe.packageName })
        shadowOf(main.packageManager).addActivityIfNotPresent(safe)
        shadowOf(main.packageManager).addIntentFilterForActivity(safe,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(0, runBlocking { requestIgnoreBatteryOptimizationsByJs().await() })
        assertEquals(safe, shadowOf(main).nextStartedActivity.component)
    }
}
