package testsupport

import android.os.Looper
import com.TelsaVan.telsavanAIClient.MainActivity
import io.dcloud.uts.UTSCallback
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app's launcher activity, which hands itself to the runtime, as the app does. */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** A script-layer function that records the arguments of every call. */
class ScriptFunction {
    val calls = CopyOnWriteArrayList<List<Any?>>()
    val callback = UTSCallback { calls.add(it.toList()) }

    /** Waits, running the main looper, until at least [count] calls have come. */
    fun await(count: Int = 1, millis: Long = 10_000): List<List<Any?>> {
        val end = System.currentTimeMillis() + millis
        while (calls.size < count) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("expected $count calls, got $calls")
            Thread.sleep(10)
        }
        return calls
    }
}
