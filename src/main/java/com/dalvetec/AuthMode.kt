package com.dalvetec

import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.PlayGamesAuthProvider

/** The sign-in providers a user can sign in with or link. */
@Suppress("EnumEntryName")
enum class AuthMode {
    google, facebook, Twitter;

    /** The Firebase provider id behind this mode, or null when none stands behind it. */
    fun providerId(): String? = when (this) {
        google -> PlayGamesAuthProvider.PROVIDER_ID
        facebook -> FacebookAuthProvider.PROVIDER_ID
        Twitter -> null
    }

    companion object {
        val FACEBOOK get() = facebook
        val Facebook get() = facebook

        fun parse(name: String): AuthMode? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
        fun fromName(name: String) = parse(name)
    }
}
