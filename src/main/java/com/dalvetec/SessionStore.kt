/*
 * Holds the signed-in user's ids, profile, secret, token and creation time; the accessor methods
 * only read userId, secret or sessionToken.
 */
package com.dalvetec

import android.net.Uri

/** The signed-in user's session data. */
class SessionStore {
    var userId: String? = null
    var encodedUserId: String? = null
    var displayName: String? = null
    var photoUrl: String? = null
    var secret: String? = null
    var sessionToken: String? = null

    /** The user's creation time, and whether that time was only "now". */
    var expiry: Pair<Long, Boolean> = Pair(0L, true)

    /**
     * True only when userId is set and not empty.
     */
    fun hasUserId() = !userId.isNullOrEmpty()
    fun currentId() = userId
    fun paramPrefix() = userId
    fun sessionKey() = userId
    fun hashSeed() = secret
    fun endpointOverride() = sessionToken
    fun currentSession() = sessionToken
    fun id() = currentSession()

    fun clear() {
        userId = null
        encodedUserId = null
        displayName = null
        photoUrl = null
        secret = null
        sessionToken = null
        expiry = Pair(0L, true)
    }

    companion object {
        /**
         * Percent-decodes a stored photo URL with Uri.decode; a null URL stays null.
         */
        fun decodePhotoUrl(url: String?): String? = url?.let(Uri::decode)
    }
}
