/*
 * Holds an access token, refresh token and token type with optional session and device ids, and
 * renders them through kotlinx.serialization as a JsonElement for toJson or as JSON text for
 * toString.
 */
package com.dalvetec

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class TokenInfo(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val sessionId: String?,
    val deviceId: String?
): JsonSerializable {
    override fun toJson(): JsonElement = Json.encodeToJsonElement(serializer(), this)
    override fun toString(): String = Json.encodeToString(this)
}
