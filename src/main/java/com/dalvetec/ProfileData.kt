package com.dalvetec

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object ProfileData {
    /** The profile kept as the Firebase user's display name. */
    @Serializable
    data class AccountInfo(val name: String?) {
        fun serialize(): String = Json.encodeToString(serializer(), this)
    }
}
