/*
 * Reads typed values out of kotlinx JsonObject trees with lenient coercion: quoted strings are
 * parsed as numbers, non-string literals are checked against fixed keyword texts, and a missing
 * key or wrong element kind yields null instead of throwing. The list getters return null only
 * when the key is not an array, and silently skip elements that fail to convert. The OrDefault
 * variants layer a fallback on the nullable getters. toJsonElement builds a JsonElement tree from
 * plain Kotlin values, and primitiveValue maps a single primitive back to a Kotlin value.
 */
package com.dalvetec

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun asString(element: JsonElement): String? {
    // Primitives give their raw content without quotes, so the number 5 gives "5"; objects and
    // arrays give their serialized JSON text.
    return if (element == JsonNull) null else (if (element is JsonPrimitive) element.content else element.toString())
}

fun JsonObject.getBoolean(key: String): Boolean? {
    val element = get(key)
    // JsonNull is itself a JsonPrimitive, so it reaches primitiveToBoolean rather than being
    // rejected here.
    return if (element is JsonPrimitive) primitiveToBoolean(element) else null
}

fun JsonObject.getDouble(key: String): Double? {
    val element = get(key)
    return if (element is JsonPrimitive) primitiveToDouble(element) else null
}

/**
 * Unconvertible elements are dropped, so [1, "x", 2.5] gives [1.0, 2.5].
 */
fun JsonObject.getDoubleList(key: String): List<Double>? {
    val array = this.getJsonArray(key)
    return if (array != null) {
        val result: MutableList<Double> = ArrayList()
        for (element in array) {
            val value: Double? = if (element is JsonPrimitive) primitiveToDouble(element) else null
            if (value != null) {
                result+=value
            }
        }
        result
    } else null
}

fun JsonObject.getLong(key: String): Long? {
    val element = get(key)
    return if (element is JsonPrimitive) primitiveToLong(element) else null
}

/**
 * Fractional values fail toLongOrNull and are dropped, so [1, 2.5] gives [1].
 */
fun JsonObject.getLongList(key: String): List<Long>? {
    val array = this.getJsonArray(key)
    return if (array != null) {
        val result: MutableList<Long> = ArrayList()
        for (element in array) {
            val value: Long? = if (element is JsonPrimitive) primitiveToLong(element) else null
            if (value != null) {
                result+=value
            }
        }
        result
    } else null
}

fun JsonObject.getJsonObject(key: String): JsonObject? {
    return get(key) as? JsonObject
}

fun JsonObject.getString(key: String): String? {
    // Through asString, numbers and booleans come back as text, and nested objects come back as
    // JSON text.
    return get(key)?.let { asString(it) }
}

fun JsonObject.getStringList(key: String): List<String>? {
    val array = this.getJsonArray(key)
    return if (array != null) {
        val result: MutableList<String> = ArrayList()
        for (element in array) {
            // JsonNull elements are skipped, and nested arrays or objects are kept as their JSON
            // text.
            val value = asString(element)
            if (value != null) {
                result+=value
            }
        }
        result
    } else null
}

fun JsonObject.getJsonArray(key: String): JsonArray? {
    return get(key) as? JsonArray
}

fun primitiveToDouble(primitive: JsonPrimitive): Double? {
    // Quoted strings skip keyword matching and are parsed directly: "3.5" gives 3.5 and "abc"
    // gives null.
    if (primitive.isString) return primitive.content.toDoubleOrNull()
    val content = primitive.content
    // Keyword literals are matched by hash first, then by their exact text.
    when (content.hashCode()) {
        3392903 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return null
        3569038 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return 1.0
        97196323 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return 0.0
    }
    // Any unquoted text not matched above that is not numeric gives null.
    return primitive.content.toDoubleOrNull()
}

fun primitiveToLong(primitive: JsonPrimitive): Long? {
    // "7" gives 7, but "7.0" gives null because toLongOrNull rejects fractions.
    if (primitive.isString) return primitive.content.toLongOrNull()
    val content = primitive.content
    // Keyword literals are matched by hash first, then by their exact text.
    when (content.hashCode()) {
        3392903 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return null
        3569038 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return 1L
        97196323 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return 0L
    }
    // A fractional literal such as 3.9 gives null rather than being truncated.
    return primitive.content.toLongOrNull()
}

fun JsonObject.getBooleanOrDefault(key: String, default: Boolean): Boolean {
    // The default also applies when the key exists but its value does not convert.
    return getBoolean(key) ?: default
}

fun JsonObject.getDoubleOrDefault(key: String, default: Double): Double {
    return getDouble(key) ?: default
}

fun JsonObject.getLongOrDefault(key: String, default: Long): Long {
    return getLong(key) ?: default
}

fun JsonObject.getStringOrDefault(key: String, default: String): String {
    return getString(key) ?: default
}

@Suppress("CyclomaticComplexMethod", "LongMethod")
fun Any?.toJsonElement(): JsonElement {
    return when (this) {
        null -> JsonNull
        is JsonElement -> this
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is Array<*> -> JsonArray(
            map { it.toJsonElement() }
        )
        is List<*> -> JsonArray(
            map { it.toJsonElement() }
        )
        is Map<*, *> -> JsonObject(
            mutableMapOf<String, JsonElement>().also { dest ->
                for ((k, v) in this) {
                    val element = v.toJsonElement()
                    // Map entries whose value converts to JsonNull are omitted, so mapOf("a" to
                    // null) gives {}, while listOf(null) still gives [null].
                    if (element != JsonNull) {
                        // Keys of any type are stringified with toString, so distinct keys with
                        // equal text overwrite one another.
                        dest[k.toString()] = element
                    }
                }
            }
        )
        is JsonSerializable -> toJson()
        else -> JsonNull
    }
}

fun JsonPrimitive.primitiveValue(): Any? {
    // Quoted strings are returned as-is, with no numeric parsing.
    if (this.isString) return this.content
    // Keyword literals are matched by hash first, then by their exact text.
    when (content.hashCode()) {
        3392903 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return null
        3569038 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return true
        97196323 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return false
    }
    // A dot selects Double, otherwise Long, so "2.0" gives 2.0, "2" gives 2L, and "1e5" gives null
    // because it has no dot and fails toLongOrNull.
    return if ('.' in content) content.toDoubleOrNull() else content.toLongOrNull()
}

fun primitiveToBoolean(primitive: JsonPrimitive): Boolean? {
    // Quoted strings are true whenever non-empty, so "0" gives true and "" gives false.
    if (primitive.isString) return primitive.content.isNotEmpty()
    val content = primitive.content
    // Keyword literals are matched by hash first, then by their exact text.
    when (content.hashCode()) {
        3392903 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return null
        3569038 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return true
        97196323 -> if (content == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) return false
    }
    // Numeric literals are true when non-zero: 2 gives true, 0 and 0.0 give false, and non-numeric
    // text gives null.
    return primitive.content.toDoubleOrNull()?.let { it != 0.0 }
}
