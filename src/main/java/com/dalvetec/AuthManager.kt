/*
 * Drives Firebase sign-in, account linking and profile updates, and reports each outcome by
 * posting it to PendingResultRegistry under an action id rather than returning it. The instance
 * flows first get an AuthCredential from a provider chosen by AuthMode (Facebook or Google). That
 * provider's onComplete callback then hands the credential to AuthHelper to sign in or link.
 * Companion functions handle Firebase Task completions for custom-token and anonymous sign-in,
 * wrap the current Firebase user as an Account, and push profile changes for the signed-in user.
 * Many failure paths report to ErrorReporter before posting a failure value.
 */
package com.dalvetec

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.dalvetec.ProfileData.AccountInfo
import io.github.aakira.napier.Napier

class AuthManager(val storage: SessionManager) {

    companion object {

        /**
         * Only facebook and google return true, the same two modes for which getProvider builds a
         * provider.
         */
        fun isSupportedProvider(authMode: AuthMode) =
            when(authMode) {
                AuthMode.facebook -> true
                AuthMode.google -> true
                else -> false
            }

        /**
         * The id is a decoded prefix, then requestName, an underscore and 30 random characters; a
         * name of "login" gives the prefix followed by "login_" and 30 characters.
         */
        fun createRequestId(requestName: String): String {
            return StringCipher.decode(byteArrayOf(103, 61), byteArrayOf(3)) + requestName + "_" + makeRandomString(30)
        }

        /**
         * Success needs both a successful task and a non-null user. Otherwise the task's exception
         * is posted, or a new Exception when there is none, so both branches post a value for
         * actionId.
         */
        fun onSignInComplete(actionId: Int, task: Task<AuthResult>) {
            if (task.isSuccessful && task.result.user != null) {
                PendingResultRegistry.postValue(actionId, AuthHelper.mapToUserSession(task.result), true)
            } else {
                task.exception?.let { ErrorReporter.report(exception=it) }
                PendingResultRegistry.postValue(
                    actionId,
                    task.exception ?: Exception(StringCipher.decode(byteArrayOf(), byteArrayOf(3))),
                    true
                )
            }
        }

        /**
         * Applies the same outcome rules as onSignInComplete, for the anonymous sign-in started by
         * signInAnonymously2.
         */
        fun onAnonymousSignInComplete(actionId: Int, task: Task<AuthResult>) {
            if (task.isSuccessful && task.result.user != null) {
                PendingResultRegistry.postValue(actionId, AuthHelper.mapToUserSession(task.result), true)
            } else {
                task.exception?.let {
                    ErrorReporter.report(exception=it)
                }
                PendingResultRegistry.postValue(
                    actionId,
                    task.exception ?: Exception(StringCipher.decode(byteArrayOf(), byteArrayOf(3))),
                    true
                )
            }
        }

        /**
         * Returns null when no Firebase user is signed in; each call reads the live currentUser,
         * with no caching.
         */
        fun getSessionInfo(): Account? {

            val user = FirebaseAuth.getInstance().currentUser

            if (user == null) {
                return null
            }

            // The flag is true when the creation time was not known and "now" is used instead
            return FirebaseUserAdapter(
                authResult = user,
                creationTimestamp = user.metadata
                    ?.creationTimestamp
                    ?.let { Pair(it, false) }
                    ?: Pair(System.currentTimeMillis(), true)
            )
        }

        /**
         * current and currentAccount both just call getSessionInfo.
         */
        fun current() = getSessionInfo()
        fun currentAccount() = getSessionInfo()

        /**
         * Posts false under the update_profile_account ordinal and stops when nobody is signed in
         * or the signed-in uid differs from uid; otherwise the result arrives later through
         * onUpdateProfileComplete.
         */
        fun updateProfile(uid: String, accountInfo: AccountInfo?, fromPhotoUrl: String?) {

            val auth = FirebaseAuth.getInstance()
            val currentUser = auth.currentUser

            if (currentUser == null) {
                Napier.e {
                    StringCipher.decode(byteArrayOf(), byteArrayOf())
                }

                PendingResultRegistry.postValue(ActionType.update_profile_account.ordinal, false, true)
                return
            }

            if (currentUser.uid != uid) {
                Napier.w {
                    StringCipher.decode(byteArrayOf(), byteArrayOf()) + currentUser.uid +
                        StringCipher.decode(byteArrayOf(), byteArrayOf(3)) + uid
                }

                PendingResultRegistry.postValue(ActionType.update_profile_account.ordinal, false, true)
                return
            }

            val builder = UserProfileChangeRequest.Builder()

            // accountInfo is stored serialized in the display name field; a null accountInfo or
            // photo URL leaves that field unset on the builder.
            accountInfo?.let {
                builder.apply {
                    setDisplayName(accountInfo.serialize())
                }
            }

            fromPhotoUrl?.let { photoUrl ->
                builder.apply {
                    setPhotoUri(Uri.parse(photoUrl))
                }
            }

            // The listener posts task.isSuccessful, so whoever waits on update_profile_account
            // gets true or false.
            currentUser.updateProfile(builder.build())
                .addOnCompleteListener(::onUpdateProfileComplete)
        }

        fun onUpdateProfileComplete(task: Task<Void>) {
            PendingResultRegistry.postValue(ActionType.update_profile_account.ordinal, task.isSuccessful, true)
        }
    }

    /**
     * Builds a new provider object on every call and returns null for any other mode; the Facebook
     * lambda turns the received token into a Firebase credential.
     */
    fun getProvider(authMode: AuthMode): AuthProvider<AuthCredential>? {
        return when(authMode) {
            AuthMode.facebook -> FacebookTokenSource() { FacebookAuthProvider.getCredential(it.token) }
            AuthMode.google -> SignInHelper()
            else -> null
        }
    }

    /**
     * Credential errors are posted without the trailing true argument, while sign-in outcomes pass
     * it; a mode with no provider posts a SyncException carrying the unsupported_auth_mode
     * ordinal.
     */
    fun trySignInWithProvider(actionId: Int, authMode: AuthMode) {

        getProvider(authMode)?.let { authProvider ->

            authProvider.onComplete { credential, err ->

                if (err != null) {
                    PendingResultRegistry.postValue(actionId, err)
                    return@onComplete
                }

                // credential!! relies on the provider giving a non-null credential whenever err is
                // null; signIn gets false here, while authenticate passes true.
                AuthHelper().signIn(credential!!, false) { authResult, err ->
                    if (err != null) {
                        PendingResultRegistry.postValue(actionId, err, true)
                        return@signIn
                    }
                    PendingResultRegistry.postValue(actionId, authResult, true)
                }
            }

        } ?: run {
            PendingResultRegistry.postValue(actionId, SyncException(ErrorCode.unsupported_auth_mode.ordinal), true)
        }
    }

    /**
     * Links the provider's credential to the current user and posts Pair(linkResult, credential or
     * null); Pair(0, null) stands for a missing provider or a credential error.
     */
    fun signInWithProvider(actionId: Int, authMode: AuthMode) {

        val provider = getProvider(authMode)

        if (provider == null) {
            Napier.e {
                StringCipher.decode(byteArrayOf(), byteArrayOf()) + authMode.toString()
            }
            PendingResultRegistry.postValue(actionId, Pair(0, null), true)
            return
        }

        Napier.d {
            StringCipher.decode(byteArrayOf(), byteArrayOf()) + provider::class.simpleName
        }

        provider.onComplete { credential, err ->

            if (err != null) {
                ErrorReporter.report(exception=err)
                PendingResultRegistry.postValue(actionId, Pair(0, null))
                return@onComplete
            }

            AuthHelper().linkAccount(credential!!) { linkResult, linkErr ->

                Napier.d {
                    StringCipher.decode(byteArrayOf(), byteArrayOf()) + linkResult +
                        StringCipher.decode(byteArrayOf(), byteArrayOf(3)) + linkErr
                }

                // Result 2 hands the credential back to the caller
                if (linkResult == 2) {
                    PendingResultRegistry.postValue(actionId, Pair(linkResult, credential))
                    return@linkAccount
                }

                // For any result other than 2, a link error is reported if present, and the result
                // is posted with a null credential.
                linkErr?.let {
                    ErrorReporter.report(exception=it)
                }

                PendingResultRegistry.postValue(actionId, Pair(linkResult, null))
            }
        }
    }

    fun cancelProvider(authMode: AuthMode) {
        // Unsupported modes have no provider, so nothing is cancelled.
        getProvider(authMode)?.cancel()
    }

    fun cancelPending(authMode: AuthMode) = cancelProvider(authMode)

    /**
     * Alias of trySignInWithProvider, which posts the raw sign-in result instead of a Pair.
     */
    fun startSignIn(actionId: Int, authMode: AuthMode) = trySignInWithProvider(actionId, authMode)

    /** Links [authMode] to the user; with the [credential] of a conflicting link, signs in as its holder. */
    fun handlePair(actionId: Int, authMode: AuthMode) = signInWithProvider(actionId, authMode)
    /**
     * credential!! throws a NullPointerException for a null credential before authenticate runs.
     */
    fun handlePair(actionId: Int, authMode: AuthMode, credential: Any?) = authenticate(actionId, authMode, credential!!)

    /**
     * Read on each access, so the listeners below attach to whatever activity AppContext holds at
     * call time.
     */
    private val activity get() = AppContext.activity

    fun signInWithCustomToken2(token: String, actionId: Int) {
        // Passing the activity to addOnCompleteListener scopes the listener to that activity's
        // lifecycle; completion goes through onSignInComplete under actionId.
        FirebaseAuth.getInstance().signInWithCustomToken(token)
            .addOnCompleteListener(activity) { task -> onSignInComplete(actionId, task) }
    }

    fun signInAnonymously2(actionId: Int) {
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(activity) { task -> onAnonymousSignInComplete(actionId, task) }
    }

    fun signOut() {
        // Only calls cancel on new SignInHelper and FacebookTokenSource objects; no FirebaseAuth
        // call is made here.
        SignInHelper().cancel()

        FacebookTokenSource() {
            FacebookAuthProvider.getCredential(it.token)
        }.cancel()
    }

    /**
     * For google, credentialOrToken is ignored and a new SignInHelper supplies the credential; any
     * other mode casts credentialOrToken to AuthCredential, which throws ClassCastException if it
     * is not one.
     */
    fun authenticate(actionId: Int, authMode: AuthMode, credentialOrToken: Any) {

        // Posts Pair(1, result) on success and Pair(0, null) on failure
        fun doAuth(authCredential: AuthCredential) {
            AuthHelper().signIn(authCredential, true) { authResult, err ->
                if (err != null) {
                    // On failure the provider for authMode is cancelled before the error is
                    // reported and Pair(0, null) is posted.
                    getProvider(authMode)?.cancel()
                    ErrorReporter.report(exception=err)
                    PendingResultRegistry.postValue(actionId, Pair(0, null), true)
                    return@signIn
                }
                PendingResultRegistry.postValue(actionId, Pair(1, authResult), true)
            }
        }

        if (authMode == AuthMode.google) {
            val provider = SignInHelper()
            // cancel is called on this instance before its onComplete is registered; a credential
            // error posts Pair(0, null), as a doAuth failure does.
            provider.cancel()
            provider.onComplete { credential, err ->
                if (err != null) {
                    ErrorReporter.report(exception = err)
                    PendingResultRegistry.postValue(actionId, Pair(0, null), true)
                    return@onComplete
                }
                doAuth(credential!!)
            }
        } else {
           doAuth(credentialOrToken as AuthCredential)
        }
    }
}
