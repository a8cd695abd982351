/*
 * Turns bytes or strings into a JsonObject, giving null for null input or failed parsing, and
 * wraps throwables as LogEvent.
 */
package com.dalvetec

import io.github.aakira.napier.Napier
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

fun ByteArray.parseBytes(): JsonObject? {
    // Empty arrays return null before decoding, so nothing is logged for them.
    return if (isEmpty()) null else decodeToString().parseJson()
}

fun String.parseJson(): JsonObject? {
    var result: JsonObject?
    try {
        result = Json.decodeFromString<JsonObject?>(this)
    } catch (e: Throwable) {
        Napier.e(e, ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))) {
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
        }
        result = null
    }
    return result
}

/**
 * An existing LogEvent comes back unchanged and the message is dropped; other errors become its
 * cause.
 */
fun wrapError(error: Throwable, message: String): LogEvent {
    return when (error) {
        is LogEvent -> error
        else -> LogEvent(message, cause = error)
    }
}

@JvmName("wrapErrorOf")
fun Throwable.wrapError(message: String): LogEvent = wrapError(this, message)

@JvmName("parseJsonOrNull")
fun parseJson(json: String?): JsonObject? = json?.parseJson()
