package com.dalvetec

import kotlinx.serialization.json.JsonElement

/** A value that gives its own JSON form (see [toJsonElement]). */
interface JsonSerializable {
    fun toJson(): JsonElement
}
