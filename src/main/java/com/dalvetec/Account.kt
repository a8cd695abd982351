package com.dalvetec

/** A signed-in user; [signInInfo] is its creation time and whether that time was only "now". */
interface Account {
    val signInInfo: Pair<Long, Boolean>
    val isNewUser: Boolean?
    val id: String get() = getUid()

    fun getUid(): String
    fun getDisplayName(): String
    fun getPhotoUrl(): String
    fun getProviderUid(): String?
    fun getProviderProfile(target: AuthMode): Pair<String?, String?>?
    fun providerCredentials(target: AuthMode) = getProviderProfile(target)
    fun clearSession()
    fun release() = clearSession()

    /** Posts the user's id token (or null) on [requestId]. */
    fun fetchIdToken(requestId: Int)

    /** Posts true or false on [requestId] once [target] is unlinked or not. */
    fun unlinkProvider(target: AuthMode, requestId: Int)
    fun unlink(target: AuthMode, requestId: Int) = unlinkProvider(target, requestId)
}

typealias UserSession = Account
