/*
 * Supplies a value derived from a Facebook access token to a caller through an asynchronous
 * callback. onComplete answers at once with the mapped current token when one exists and is
 * unexpired. Otherwise it stores a one-shot continuation in a companion-level atomic slot and
 * starts the login flow. LoginCallback, registered with LoginManager when that slot is first
 * touched, takes the continuation with getAndSet(null) on success, cancel or error and invokes it.
 * Because the slot is shared, a second onComplete before login ends replaces the earlier
 * continuation.
 */
package com.dalvetec

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

internal class FacebookTokenSource<T>(private val tokenMapper: (AccessToken) -> T) : AuthProvider<T> {
    init {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
    }

    override fun onComplete(callback: Function2<T?, Throwable?, Unit>) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())

        val token = AccessToken.getCurrentAccessToken()
        // Only a present, unexpired token short-circuits; a null or expired token falls through to
        // the login flow.
        if (token != null && !token.isExpired) {
            callback.invoke(tokenMapper(token), null)
            return
        }

        // Completed by LoginCallback once the login flow finishes.
        callbackRef.value = { accessToken, error ->
            if (error != null) {
                callback.invoke(null, error)
            } else {
                // The non-null assertion relies on LoginCallback passing a token whenever the
                // error is null, which onSuccess does with result.accessToken.
                callback.invoke(tokenMapper(accessToken!!), null)
            }
        }

        val permissions = mutableListOf(
            ByteStrings.decode(byteArrayOf(), byteArrayOf(3)),
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
        )
        // The extra permission is requested only when the host reports an app license.
        if (AppContainer.host.hasAppLicense) {
            permissions.add(ByteStrings.decode(byteArrayOf(), byteArrayOf()))
        }

        // The outcome arrives through the callback manager to LoginCallback. That callback is
        // registered before this line, because reading callbackRef above forced the lazy
        // registration.
        LoginManager.getInstance().logInWithReadPermissions(AppContext.activity, permissions)
    }

    /**
     * Exceptions from logout are reported rather than thrown. A pending continuation in
     * callbackRef is left in place.
     */
    override fun cancel() {
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    class LoginCallback : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
            logger.logDebug { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }

            // getAndSet(null) lets each stored continuation fire at most once, and an outcome with
            // no pending request is dropped.
            val callback = callbackRef.getAndSet(null)
            if (callback != null) {
                callback.invoke(result.accessToken, null)
            }
        }

        override fun onCancel() {
            logger.logDebug { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }

            val callback = callbackRef.getAndSet(null)
            if (callback != null) {
                // A user cancellation becomes a CodedException whose code is the CANCELLED
                // ordinal.
                callback.invoke(null, CodedException(ErrorCode.CANCELLED.ordinal, ByteStrings.decode(byteArrayOf(), byteArrayOf())))
            }
        }

        override fun onError(error: FacebookException) {
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
            logger.logDebug(error) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }

            val callback = callbackRef.getAndSet(null)
            if (callback != null) {
                callback.invoke(null, error)
            }
        }
    }

    companion object {
        private val logger = DebugLog(FacebookTokenSource::class)

        /**
         * The lazy block registers LoginCallback with LoginManager once, on first access, then
         * creates the empty atomic slot.
         */
        private val pendingCallbackLazy = lazy {
            LoginManager.getInstance().registerCallback(
                FacebookCallbacks.instance.callbackManager(),
                LoginCallback()
            )
            atomic<Function2<AccessToken?, Throwable?, Unit>?>(null)
        }

        private val callbackRef: AtomicRef<Function2<AccessToken?, Throwable?, Unit>?> get() = pendingCallbackLazy.value
    }
}
