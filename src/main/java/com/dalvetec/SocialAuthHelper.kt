package com.dalvetec

import com.google.firebase.auth.FirebaseAuth

object SocialAuthHelper {
    @get:JvmName("linkedProviderNames")
    val linkedProviders: List<String> get() = getLinkedProviders()

    /** The modes whose providers are linked to the signed-in user. */
    fun getLinkedProviders(): List<String> {
        val ids = FirebaseAuth.getInstance().currentUser?.providerData?.map { it.providerId } ?: return emptyList()
        return AuthMode.entries.filter { it.providerId() in ids }.map { it.name }
    }

    /** Makes sure Facebook holds a live access token, logging in again when it does not. */
    fun syncFacebookToken() {
        FacebookTokenSource { it }.onComplete { _, err -> ErrorReporter.report(err) }
    }
}
