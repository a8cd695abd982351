package com.dalvetec

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException

/**
 * Helper class for Firebase Authentication operations.
 *
 * Handles sign-in, account linking, and sign-out operations.
 */
class AuthHelper {

    companion object {
        val logger = DebugLog(AuthHelper::class)

        fun handleSignInResult(
            onResult: (UserSession?, Throwable?) -> Unit,
            shouldUpdate: Boolean,
            authTask: Task<AuthResult>
        ) {
            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + authTask.isSuccessful }
            if (!authTask.isSuccessful) {
                val error = authTask.exception
                onResult(null, error ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                return
            }
            logger.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + authTask.result.user!!.uid
            }

            val authResult = authTask.result

            if (shouldUpdate) {
                val updateTask = FirebaseAuth.getInstance().updateCurrentUser(authResult.user)
                updateTask.addOnCompleteListener { task ->
                    handleUpdateResult(onResult, authResult, task)
                }
            } else {
                onResult(mapToUserSession(authResult), null)
            }
        }

        private fun handleUpdateResult(
            onResult: (UserSession?, Throwable?) -> Unit,
            authResult: AuthResult,
            task: Task<*>
        ) {
            if (!task.isSuccessful) {
                val error = task.exception
                onResult(null, error ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                return
            }

            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            onResult(mapToUserSession(authResult), null)
        }

        /**
         * Maps Firebase AuthResult to FirebaseUserAdapter, falling back to the
         * current time when no creation timestamp is available.
         */
        fun mapToUserSession(authResult: AuthResult): FirebaseUserAdapter {
            val firebaseUser = authResult.user!!
            val metadata = firebaseUser.metadata

            var createdAt = metadata?.creationTimestamp
            val creationFromSystem = createdAt == null

            if (createdAt == null) {
                // No creation timestamp available, use current time
                createdAt = System.currentTimeMillis()
            }

            val additionalInfo = authResult.additionalUserInfo

            return FirebaseUserAdapter(
                firebaseUser = firebaseUser,
                createdAtPair = Pair(createdAt, creationFromSystem),
                isNewUserFromFirebase = additionalInfo?.isNewUser
            )
        }
    }

    /**
     * Links a new credential to the current user account.
     *
     * @param credential The credential to link
     * @param callback Called with link state (1=success, 2=collision, 0=error)
     */
    fun linkAccount(credential: AuthCredential, callback: (Int?, Throwable?) -> Unit) {

        val currentUser = FirebaseAuth.getInstance().currentUser

        if (currentUser == null) {
            callback(0, Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            return
        }

        val listener = LinkCompleteListener(callback)
        currentUser.linkWithCredential(credential)
            .addOnCompleteListener(AppContext.activity, listener)
    }

    /**
     * Signs out the current user, reporting any error.
     */
    fun signOut() {
        try {
            FirebaseAuth.getInstance().signOut()
        } catch (t: Throwable) {
            ErrorReporter.report(t)
        }
    }

    fun signOut2() = signOut()

    /**
     * Signs in with the given credential.
     *
     * @param credential The authentication credential
     * @param shouldUpdate Whether the signed-in user should then be set as the current user
     * @param callback Called with result (success UserSession or exception)
     */
    fun signIn(
        credential: AuthCredential,
        shouldUpdate: Boolean,
        callback: (UserSession?, Throwable?) -> Unit
    ) {
        FirebaseAuth.getInstance()
            .signInWithCredential(credential)
            .addOnCompleteListener { task ->
                handleSignInResult(callback, shouldUpdate, task)
            }
    }

    /**
     * Listener for link completion that handles collision detection.
     */
    class LinkCompleteListener(
        private val callback: (Int?, Throwable?) -> Unit
    ) : OnCompleteListener<AuthResult> {

        override fun onComplete(task: Task<AuthResult>) {
            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.isSuccessful }
            if (task.isSuccessful) {
                callback(1, null)
                return
            }

            val exception = task.exception
            if (exception is FirebaseAuthUserCollisionException) {
                callback(2, exception)
                return
            }

            callback(0, exception ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))))
        }
    }
}
