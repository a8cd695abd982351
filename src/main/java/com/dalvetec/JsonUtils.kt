package com.dalvetec

import kotlinx.serialization.json.JsonObject

/** The helpers of JsonUtilsKt.kt under the name their callers use. */
object JsonUtils {
    fun getJsonObject(json: JsonObject?, key: String): JsonObject? = json?.getJsonObject(key)

    fun getString(json: JsonObject, key: String): String? = json.getString(key)

    fun getLongOrDefault(json: JsonObject, key: String, default: Long): Long = json.getLongOrDefault(key, default)

    fun toJsonElement(value: Any?) = value.toJsonElement()
}
