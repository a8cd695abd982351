package com.dalvetec

import kotlinx.serialization.json.JsonObject

/**
 * A server's answer: its body ([createPayload]), status code ([size]) and headers ([lookup]).
 * This base is the empty answer that a failed call hands on.
 */
open class Payload {
    open fun createPayload(): ByteSequence = ByteArrayWrapper(ByteArray(0))

    open fun lookup(id: String): String? = null

    open fun size(): Int = -1

    val size: Int get() = size()

    /** The body as a JSON object; null when it is not one. */
    val json: JsonObject? by lazy { createPayload().bytes.parseBytes() }
}

typealias ConnectionInfo = Payload
