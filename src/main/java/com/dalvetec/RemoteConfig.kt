/*
 * Serializable remote setting record whose generated serializer backs both toJson and toString;
 * lists are rendered through JsonUtils.
 */
package com.dalvetec

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class RemoteConfig(
    val key: String,
    val value: String,
    val version: Int,
    val label: String,
    val active: Boolean,
) : JsonSerializable {
    override fun toJson(): JsonElement = Json.encodeToJsonElement(serializer(), this)
    /**
     * Overrides the data class default, so printing yields JSON text.
     */
    override fun toString() = Json.encodeToString(RemoteConfig.serializer(), this)

    companion object {
        @JvmStatic
        fun listToString(list: List<RemoteConfig>): String {
            return JsonUtils.toJsonElement(list).toString()
        }
    }
}
