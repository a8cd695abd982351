/*
 * Starts a sign-in when setActive is called. It first registers a bus listener, then passes that
 * listener's id and the auth mode to the store state. The listener reports a Throwable and resets
 * the store, passes an Account to handleSignIn with the auth mode's name, and ignores any other
 * value.
 */
package com.dalvetec

internal class RequestHandler(sessionManager: SessionManager, private val authMode: AuthMode) : SignInFlow(sessionManager) {
    init {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

companion object {
                private val logger = DebugLog(RequestHandler::class)
            }

    override fun setActive(active: Boolean) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val listener = { _: Int, value: Any?, _: Wrapper ->
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            if (value is Throwable) {
                ErrorReporter.report(value.wrapError(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))))
                store.reset()
            } else if (value is Account) {
                handleSignIn(value, authMode.name)
            }
        }
        // The listener is registered before startSignIn, so the id handed over is already live
        // when a result arrives.
        val listenerId = EventDispatcher2.eventBus.addListener(listener)
        store.state.startSignIn(listenerId, authMode)
    }
}
