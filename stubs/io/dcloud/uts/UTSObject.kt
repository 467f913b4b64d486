// Stand-in for the app runtime's object types (the host program, served by no registry): typed
// result objects, and the script layer's plain JSON objects.
package io.dcloud.uts

import java.lang.reflect.Modifier
import org.json.JSONObject

/** Marks a field that the script layer always receives set. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject {
    /** The object as the script layer receives it: its fields as JSON. */
    override fun toString(): String {
        val values = LinkedHashMap<String, Any?>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSObject::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                values.putIfAbsent(field.name, field.get(this))
            }
            type = type.superclass
        }
        return JSONObject(values).toString()
    }
}

/** A script-layer object: its keys, plus the fields of any subclass. */
open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    override fun toString(): String = JSONObject(values).toString()
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject =
    UTSJSONObject().apply { pairs.forEach { (key, value) -> this[key] = value } }
