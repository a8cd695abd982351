package com.dalvetec

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class Endpoint(
    val host: String,
    val path: String,
    val token: String,
    val port: Int,
    val secure: Boolean,
    val expiry: Long,
) : JsonSerializable {
    override fun toJson(): JsonElement {
        return Json.Default.encodeToJsonElement(serializer(), this)
    }

    // The string form is the JSON encoding rather than the data class default.
    override fun toString(): String {
        return Json.Default.encodeToString(serializer(), this)
    }
}
