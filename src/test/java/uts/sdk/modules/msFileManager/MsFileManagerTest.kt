package uts.sdk.modules.msFileManager

import android.os.Environment
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ScriptFunction

@RunWith(RobolectricTestRunner::class)
class MsFileManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun environmentIsTheMscFolderOfExternalStorage() {
        assertEquals(Environment.getExternalStorageDirectory().path + "/msc/", getEnvironmentByJs())
    }

    @Test
    fun pcmChunksAreDecodedAndAppendedAfterInit() {
        val dir = folder.root.path + "/pcm/"
        fatePcmFileByJs("AAAA")
        initPcmFileByJs(dir, "a.pcm")
        fatePcmFileByJs("AQID")
        fatePcmFileByJs("BAU=")
        closePcmFileByJs()
        initPcmFileByJs(dir, "a.pcm")
        fatePcmFileByJs("Bg==")
        closePcmFileByJs()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6), File(dir, "a.pcm").readBytes())

        initPcmFileByJs(dir, "b.pcm")
        fatePcmFileByJs("AQID")
        fatePcmFileByJs("not base64!")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(dir, "b.pcm").readBytes())
    }

    @Test
    fun pcmFileIsReadBackAsBase64Chunks() {
        val bytes = ByteArray(50_000) { it.toByte() }
        val pcm = folder.newFile("b.pcm").apply { writeBytes(bytes) }
        val script = ScriptFunction()
        onReadPcmFileByJs(script.callback)
        startReadPcmByJs(pcm.path)
        val calls = script.await(3)
        assertEquals(listOf(1, 1, 2), calls.map { it[0] })
        val read = ByteArrayOutputStream()
        calls.take(2).forEach { read.write(Base64.decode(it[1] as String, Base64.NO_WRAP)) }
        assertArrayEquals(bytes, read.toByteArray())
    }

    @Test
    fun missingPcmFileIsType0() {
        val script = ScriptFunction()
        onReadPcmFileByJs(script.callback)
        startReadPcmByJs(folder.root.path + "/none.pcm")
        assertEquals(0, script.await().single()[0])
    }

    @Test
    fun pcmBecomesA16kMonoWav() {
        val pcm = folder.newFile("c.pcm").apply { writeBytes(ByteArray(1000) { 7 }) }
        val wav = File(folder.root, "c.wav")
        val script = ScriptFunction()
        pcmToWavByJs(pcm.path, wav.path, script.callback)
        assertEquals(listOf(listOf<Any?>(true)), script.calls)
        assertFalse(pcm.exists())
        val header = ByteBuffer.wrap(wav.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(1044, header.capacity())
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        assertEquals(1036, header.getInt(4))
        assertEquals(listOf(1, 1, 16000, 32000, 2, 16), listOf<Number>(header.getShort(20).toInt(), header.getShort(22).toInt(),
            header.getInt(24), header.getInt(28), header.getShort(32).toInt(), header.getShort(34).toInt()))
        assertEquals(1000, header.getInt(40))
        pcmToWavByJs(pcm.path, wav.path, script.callback)
        assertEquals(listOf<Any?>(false), script.calls.last())
    }
}
