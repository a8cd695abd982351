package com.dalvetec

/** The keys the app keeps its values under. */
object Keys {
    /** The device tag (advertising id) of the last start. */
    fun tagKey() = "tag"

    /** Set once [userId] has signed in on this device. */
    fun signedInKey(userId: String) = "signed_in_$userId"
}

fun markKey(keys: Keys) = keys.tagKey()
