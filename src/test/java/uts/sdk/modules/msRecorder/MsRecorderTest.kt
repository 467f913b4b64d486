/*
 * Tests the msRecorder bridge under Robolectric: the Bluetooth state reported when the recorder is
 * set up, the PCM chunks sent while recording, the number of reader threads across stop, start and
 * destroy, and Bluetooth broadcasts that reach the script only until destroy. Each test calls
 * destroyMimoseRecorderByJs before it ends.
 */
package uts.sdk.modules.msRecorder

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Looper
import android.util.Base64
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothHeadset
import testsupport.ScriptFunction
import testsupport.launchMain

@RunWith(RobolectricTestRunner::class)
class MsRecorderTest {
    @Test
    fun bluetoothOffIsType0AndAConnectedHeadsetIsType1() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(false)
        val off = ScriptFunction()
        onInitTelsavanRecorderByJs(off.callback)
        // With the adapter off, the callback's BluetoothData has type 0 and a fixed message.
        assertEquals(listOf<Any>(0, "当前设备蓝牙已关闭"), (off.calls.single()[0] as BluetoothData).let { listOf(it.type, it.data) })

        shadowOf(adapter).setEnabled(true)
        // Installs a headset proxy for the HEADSET profile with one connected device that has a
        // name.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB")
        Shadow.extract<ShadowBluetoothDevice>(device).setName("Meeting Headset")
        val headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        Shadow.extract<ShadowBluetoothHeadset>(headset).addConnectedDevice(device)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        val on = ScriptFunction()
        onInitTelsavanRecorderByJs(on.callback)
        // The headset reply comes only after the main looper runs, so one second of looper time is
        // run before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A connected headset gives type 1, with the device's name as data.
        assertEquals(listOf<Any>(1, "Meeting Headset"), (on.await().single()[0] as BluetoothData).let { listOf(it.type, it.data) })
        destroyMimoseRecorderByJs()
    }

    @Test
    fun recordingGives1280BytePcmChunks() {
        launchMain()
        val script = ScriptFunction()
        onStartMimoseRecorderByJs(script.callback)
        // await(2) waits for two calls and reads the first argument of the second call; that chunk
        // must be type 1 and 1280 bytes, both by dataLen and after Base64 decoding.
        val chunk = script.await(2)[1][0] as RecorderData
        endMimoseRecorderByJs()
        destroyMimoseRecorderByJs()
        assertEquals(listOf<Any>(1, 1280), listOf(chunk.type, chunk.dataLen))
        assertEquals(1280, Base64.decode(chunk.data as String, Base64.NO_WRAP).size)
        // Within 200 ms of the end, at most one more call may arrive, which allows for a chunk
        // already in flight.
        val count = script.calls.size
        Thread.sleep(200)
        assertTrue(script.calls.size <= count + 1)
    }

    /**
     * Counts live threads whose stacks contain ReadRunnable.run.
     */
    private fun readerThreads() = Thread.getAllStackTraces().values
        .count { trace -> trace.any { it.className == ReadRunnable::class.java.name && it.methodName == "run" } }

    @Test
    fun startRightAfterStopKeepsOneReaderAndDestroyEndsIt() {
        launchMain()
        val script = ScriptFunction()
        onStartMimoseRecorderByJs(script.callback)
        script.await()
        // Ending and then starting again at once must leave exactly one reader, not two and not
        // none.
        endMimoseRecorderByJs()
        onStartMimoseRecorderByJs(script.callback)
        Thread.sleep(200)
        assertEquals(1, readerThreads())
        destroyMimoseRecorderByJs()
        Thread.sleep(200)
        assertEquals(0, readerThreads())
    }

    @Test
    fun bluetoothBroadcastsReachTheScriptUntilDestroy() {
        val main = launchMain()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val script = ScriptFunction()
        onInitTelsavanRecorderByJs(script.callback)
        // The adapter is off at setup, so the first call reports that; a STATE_ON broadcast adds a
        // second call of type 0 with its message.
        val on = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
        main.sendBroadcast(on)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(0, "蓝牙已开启"), (script.calls.last()[0] as BluetoothData).let { listOf(it.type, it.data) })

        // After destroy the same broadcast adds nothing, so the count stays at 2.
        destroyMimoseRecorderByJs()
        main.sendBroadcast(on)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, script.calls.size)
    }
}
