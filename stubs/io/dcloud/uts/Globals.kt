// Stand-in for the app runtime's script-layer globals and Number/String helpers (the host program,
// served by no registry), with script semantics: numbers compare by value whatever their type,
// string positions are Numbers.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper
import android.util.Log

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val timers = HashMap<Number, Runnable>()
private var nextTimerId = 1

/** Timers run on the main looper; setTimeout and setInterval share one id space. */
fun setTimeout(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, false)

fun setInterval(callback: () -> Unit, delay: Number): Number = startTimer(callback, delay, true)

fun clearInterval(id: Number) {
    synchronized(timers) { timers.remove(id.toInt()) }?.let { mainHandler.removeCallbacks(it) }
}

private fun startTimer(callback: () -> Unit, delay: Number, repeat: Boolean): Number {
    synchronized(timers) {
        val id = nextTimerId++
        val runnable = object : Runnable {
            override fun run() {
                if (repeat) mainHandler.postDelayed(this, delay.toLong()) else synchronized(timers) { timers.remove(id) }
                callback()
            }
        }
        timers[id] = runnable
        mainHandler.postDelayed(runnable, delay.toLong())
        return id
    }
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number =
    if (this is Int && other is Int) this.toInt() + other.toInt() else toDouble() + other.toDouble()

fun Number.toString(radix: Int): String = java.lang.Long.toString(toLong(), radix)

fun String.lastIndexOf(searchString: String): Number = lastIndexOf(searchString, length, false)

fun String.slice(start: Number): String {
    val from = start.toInt().let { if (it < 0) maxOf(length + it, 0) else minOf(it, length) }
    return substring(from)
}

fun String.toLowerCase(): String = lowercase()

fun String.split(separator: String): UTSArray<String> = UTSArray.fromNative(split(separator, ignoreCase = false))
