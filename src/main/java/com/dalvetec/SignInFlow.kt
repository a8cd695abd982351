package com.dalvetec

/** Ends a sign-in: stores the session, tells the analytics listeners and answers the caller on [ack]. */
open class SignInFlow(protected val store: SessionManager, private val ack: Int = ActionType.SESSION.ordinal) {

    /** Starts a sign-in; [active] is true when the caller asked for a mode. */
    open fun setActive(active: Boolean) {}

    fun reload(active: Boolean) = setActive(active)

    fun handleSignIn(account: Account, mode: String) {
        // The token is null when it could not be had.
        val onToken = { _: Int, token: Any?, _: Wrapper ->
            val session = AppContainer.eventBus
            session.userId = account.id
            session.encodedUserId = token as? String
            session.displayName = account.getDisplayName()
            session.photoUrl = account.getPhotoUrl()
            session.expiry = account.signInInfo
            store.sendSessionData(account.getProviderUid().orEmpty(), mode, account.isNewUser)
            store.reportEvent(ack)
        }
        account.fetchIdToken(EventDispatcher2.eventBus.register(onToken))
    }
}
