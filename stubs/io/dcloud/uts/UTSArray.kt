// Stand-in for the app runtime's script-layer Array and Map (the host program, served by no
// registry): Kotlin collections with the script-side members that the modules call.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
    val length: Number get() = size

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    fun join(separator: String): String = joinToString(separator)

    fun includes(item: T): Boolean = contains(item)

    companion object {
        fun <T> fromNative(list: List<T>): UTSArray<T> = UTSArray<T>().apply { addAll(list) }
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A script-layer Map, built from [key, value] arrays. */
open class Map<K, V>(entries: List<List<*>> = emptyList()) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        entries.forEach { put(it[0] as K, it[1] as V) }
    }
}
