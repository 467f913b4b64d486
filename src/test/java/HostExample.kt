import android.Manifest
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.ScriptFunction
import testsupport.launchMain
import uploadserver.UploadServer
import uts.sdk.modules.msCamera.startTakePhotoAQByJs
import uts.sdk.modules.msCrypto.hmachav256ByJs
import uts.sdk.modules.msCrypto.md5ByJs
import uts.sdk.modules.msFileManager.pcmToWavByJs
import uts.sdk.modules.msFilePicker.TFilePickOptionJSONObject
import uts.sdk.modules.msFilePicker.openFilePickerIOSByJs
import uts.sdk.modules.msFileUpload.uploadFileToServiceByJs
import uts.sdk.modules.msKeepAlive.startKeepAliveByJs
import uts.sdk.modules.msKeepAlive.stopKeepAliveByJs
import uts.sdk.modules.msNativeCall.FileUploaderByJs
import uts.sdk.modules.msNativeCall.readTxtFileByJs
import uts.sdk.modules.msNativeCall.writeClipBoardByJs
import uts.sdk.modules.msRecordMonitor.requestNotificationPermissionByJs
import uts.sdk.modules.msRecorder.onInitTelsavanRecorderByJs
import uts.sdk.modules.msShare.getResourcePathByJs

/**
 * The start: plays the app runtime's part under Robolectric. It launches MainActivity, calls a few
 * ...ByJs functions of each module the way the script layer would, and prints what comes back.
 * Not a test (surefire's default run skips it); the README gives its command.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun show(name: String, value: Any?) = println("[host] $name -> $value")

    private fun printer(name: String) = UTSCallback { show(name, it.toList()) }

    @Test
    fun run() {
        val main = launchMain()
        show("MainActivity is the runtime's activity", UTSAndroid.getUniActivity() === main)
        val work = File(main.filesDir, "host").apply { mkdirs() }

        show("msCrypto.md5ByJs(\"TelsaVan\")", md5ByJs("TelsaVan"))
        show("msCrypto.hmachav256ByJs(\"key\", \"data\")", hmachav256ByJs("key", "data"))

        val pcm = File(work, "talk.pcm").apply { writeBytes(ByteArray(3200)) }
        pcmToWavByJs(pcm.path, File(work, "talk.wav").path, printer("msFileManager.pcmToWavByJs"))
        show("talk.wav bytes", File(work, "talk.wav").length())

        writeClipBoardByJs("minutes", "<h1>minutes</h1>", printer("msNativeCall.writeClipBoardByJs"))
        val notes = File(work, "notes.txt").apply { writeText("agenda\nactions") }
        show("msNativeCall.readTxtFileByJs", runBlocking { readTxtFileByJs(notes.path).await() })

        UploadServer(File(work, "server")).use { server ->
            val uploads = ScriptFunction()
            FileUploaderByJs().apply {
                setFilePathByJs(notes.path)
                setServerUrlByJs(server.uploadUrl)
            }.onUploadSmaleFileByJs(uploads.callback)
            show("msNativeCall.FileUploaderByJs.onUploadSmaleFileByJs", uploads.calls)
            uploadFileToServiceByJs(File(work, "talk.wav").path, server.uploadUrl)
            show("msFileUpload.uploadFileToServiceByJs stored bytes", File(server.root, "talk.wav").length())
        }

        startKeepAliveByJs()
        show("msKeepAlive.startKeepAliveByJs started", shadowOf(main.application).nextStartedService.component?.className)
        stopKeepAliveByJs()
        requestNotificationPermissionByJs()
        val notifications = main.getSystemService(android.app.NotificationManager::class.java)
        show("msRecordMonitor.requestNotificationPermissionByJs channels", notifications.notificationChannels.map { "${it.id} (${it.name})" })

        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        openFilePickerIOSByJs(TFilePickOptionJSONObject().apply { count = 1 }, printer("msFilePicker.openFilePickerIOSByJs"))
        show("msFilePicker picker intent", shadowOf(main).nextStartedActivityForResult.intent.action)

        startTakePhotoAQByJs(work.path, printer("msCamera.startTakePhotoAQByJs"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        show("msCamera question photo screen", shadowOf(main).nextStartedActivityForResult.intent.component?.className)

        onInitTelsavanRecorderByJs(printer("msRecorder.onInitTelsavanRecorderByJs"))
        show("msShare.getResourcePathByJs(\"file:///sdcard/a.png\")", getResourcePathByJs("file:///sdcard/a.png"))
    }
}
