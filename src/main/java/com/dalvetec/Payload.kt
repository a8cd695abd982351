package com.dalvetec

import kotlinx.serialization.json.JsonObject

/**
 * A server's answer: its body ([body]), status code ([statusCode]) and headers ([header]).
 * This base is the empty answer that a failed call hands on.
 */
open class Payload {
    open fun body(): ByteSequence = ByteArrayWrapper(ByteArray(0))

    open fun header(name: String): String? = null

    open fun statusCode(): Int = -1

    val statusCode: Int get() = statusCode()

    /** The body as a JSON object; null when it is not one. */
    val json: JsonObject? by lazy { body().bytes.parseBytes() }
}

typealias ConnectionInfo = Payload
