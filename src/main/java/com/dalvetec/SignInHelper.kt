/*
 * Gets a Firebase credential by signing the user in to Google Play Games. onComplete builds a
 * sign-in client, registers a listener on the event bus and tries silent sign-in. If silent
 * sign-in succeeds, the account task is posted to the bus under the listener's token. Otherwise
 * the explicit sign-in intent is started, and its result comes back on the bus as
 * ActivityResultData and is turned into an account task. Either task ends in handleSignInTask,
 * which wraps the server auth code in a Play Games credential.
 */
package com.dalvetec

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.PlayGamesAuthProvider
import com.safedk.android.utils.Logger

class SignInHelper : CompletionSource<AuthCredential> {

    // Builds the GoogleSignInClient using the currently active activity.
    private class SignInClientFactory {
        /**
         * Reads the companion's lazy value, so the resource lookup runs at most once per process,
         * and a failed lookup stays null from then on.
         */
        fun getServerClientId(): String? = clientIdLazy.value

        /**
         * Returns null when there is no server client id. With includeSnapshotScope set, the
         * options ask for the snapshot scope instead of a server auth code, so that client would
         * give handleSignInTask no code. Every call in this class uses the default false.
         */
        fun buildClient(includeSnapshotScope: Boolean = false) : GoogleSignInClient? {
            val serverClientId = getServerClientId() ?: return null
            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getServerClientId() }
            val optionsBuilder = GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
            )
            if (includeSnapshotScope) {
                optionsBuilder.requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
            } else {
                optionsBuilder.requestServerAuthCode(serverClientId)
            }
            return GoogleSignIn.getClient(
                    AppContext.getActivity(),
                    optionsBuilder.build()
            )
        }
    }

    private val clientFactory = SignInClientFactory()

    override fun onComplete(callback: (AuthCredential?, Throwable?) -> Unit) {
        // With no client id the error goes straight to the callback, and no bus listener is
        // registered.
        val client = clientFactory.buildClient() ?: run {
            callback(
                    null,
                    Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)))
            )
            return
        }
        // startSilentSignIn reports an error only when the result intent had no data; in every
        // other case it passes a non-null task, which is why the task is asserted non-null here.
        startSilentSignIn(client) { task, err ->
            if (err != null) {
                callback(null, err)
            } else {
                handleSignInTask(task!!, callback)
            }
        }
    }

    private fun handleSignInTask(
            task: Task<GoogleSignInAccount>,
            callback: (AuthCredential?, Throwable?) -> Unit,
    ) {
        // A failed task passes its own exception, which can be null, so the callback can receive
        // null for both arguments.
        if (task.isSuccessful) {
            val serverAuthCode =
                    extractServerAuthCode(task) ?: run {
                        callback(
                                null,
                                Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        )
                        return
                    }
            val credential = PlayGamesAuthProvider.getCredential(serverAuthCode)
            callback(credential, null)
        } else {
            callback(null, task.exception)
        }
    }

    // Attaches the PopupWindow host view so Play Games UI elements are positioned correctly.
    private fun extractServerAuthCode(task: Task<GoogleSignInAccount>): String? {
        // getResult rethrows an API failure as ApiException. Any throwable, including one from
        // setting the popup view, is reported and discards the code, and handleSignInTask then
        // reports the code as missing.
        return try {
            val account = task.getResult(ApiException::class.java) ?: return null
            val activity = AppContext.activity
            Games.getGamesClient(activity, account).setViewForPopups(
                    activity.window.decorView
            )
            account.serverAuthCode
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            null
        }
    }

    /**
     * Signs out through a newly built client. With no client id nothing happens, and errors are
     * reported, not thrown.
     */
    override fun cancel() {
        try {
            clientFactory.buildClient()?.signOut()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    private fun startSilentSignIn(
            client: GoogleSignInClient,
            onComplete: (Task<GoogleSignInAccount>?, Throwable?) -> Unit,
    ) {
        // The listener gets either ActivityResultData from the explicit sign-in or the Task posted
        // by onSilentSignInComplete. It is registered before silentSignIn so that the token both
        // routes use already exists.
        val token = EventDispatcher2.getEventBus().register { _, payload: Any, _ ->
            if (payload is ActivityResultData) {
                val data = payload.data ?: return@register Unit.also {
                    onComplete(
                            null,
                            Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)))
                    )
                }
                GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(
                        AppContext.getActivity()
                ) { onComplete(it, null) }
            } else {
                // Any payload other than ActivityResultData is taken to be the account task; a
                // payload of another type would throw ClassCastException here.
                @Suppress("UNCHECKED_CAST")
                val task = payload as Task<GoogleSignInAccount>
                onComplete(task, null)
            }
        }
        // The completion listener is scoped to the current activity.
        client.silentSignIn().addOnCompleteListener(AppContext.getActivity()) { task ->
            onSilentSignInComplete(token, client, task)
        }
    }

    companion object {
        // Request code of the explicit sign-in activity.
        private const val RC_SIGN_IN = 6005

        private val logger = DebugLog(SignInHelper::class)
        /**
         * Resolved on first access; an exception is reported and null is cached in its place.
         */
        private val clientIdLazy = lazy {
            try {
                ResourceHelper.instance.getStringResource(
                        AppContext.getActivity(),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            } catch (e: Throwable) {
                ErrorReporter.report(e)
                null
            }
        }

        @JvmStatic
        private fun onSilentSignInComplete(
                token: Int,
                client: GoogleSignInClient,
                task: Task<GoogleSignInAccount>,
        ) {
            // A successful task is posted under the token, so it reaches the listener registered
            // in startSilentSignIn.
            if (task.isSuccessful) {
                EventDispatcher2.postValue(token, task, completed = true)
            } else {
                // Silent sign-in requires user action, launch explicit sign-in intent.
                AppUtils.expectActivityResult(RC_SIGN_IN, token)
                startActivityForResultSafely(
                        AppContext.activity,
                        client.signInIntent,
                        RC_SIGN_IN
                )
            }
        }

        @JvmStatic
        fun startActivityForResultSafely(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent returns without starting anything, and nothing is sent to the pending
            // bus listener.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
