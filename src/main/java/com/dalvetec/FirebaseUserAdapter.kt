/*
 * Wraps a FirebaseUser as an Account, reading uid, name, photo and per-provider profile data
 * straight from the user and its provider entries. Token fetching and provider unlinking are
 * asynchronous: each takes a caller-chosen requestId, starts a Firebase task, and the completion
 * handlers in the companion object later post the outcome to PendingResultRegistry under that same
 * id. Failures are sent to ErrorReporter before a failure value is posted, so a caller waiting on
 * the id still receives a result.
 */
package com.dalvetec

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

class FirebaseUserAdapter(
    val user: FirebaseUser,
    override val signInInfo: Pair<Long, Boolean>,
    override val isNewUser: Boolean?
): Account {
    /**
     * Leaves isNewUser null when the caller has no Firebase new-user flag.
     */
    constructor(authResult: FirebaseUser, creationTimestamp: Pair<Long, Boolean>) : this(authResult, creationTimestamp, null)

    override fun getProviderProfile(target: AuthMode): Pair<String?, String?>? {
        // A mode without a provider id yields null before the provider list is searched.
        val providerId = target.providerId() ?: return null
        // Only the first provider entry with a matching id is considered.
        return user.providerData.firstOrNull { it.providerId == providerId }?.let {
            // The pair is dropped when both parts are null or empty, so name "" with photo null
            // gives null, while name "A" with photo null gives Pair("A", null).
            Pair(it.displayName, it.photoUrl?.toString())
                .takeIf { (name, photo) ->
                    !name.isNullOrEmpty() || !photo.isNullOrEmpty()
                }
        }
    }

    override fun getProviderUid(): String? {
        val providerData = user.providerData
        // Null when no provider entry carries this id.
        return providerData.firstOrNull { it.providerId == ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3)) }?.uid
    }

    override fun getUid(): String {
        return user.uid
    }

    /**
     * Missing photo and name values come back as empty strings, not null.
     */
    override fun getPhotoUrl(): String = user.photoUrl?.toString().orEmpty()
    override fun getDisplayName(): String = user.displayName.orEmpty()

    override fun clearSession() {
        AuthHelper().signOut2()
    }

    override fun fetchIdToken(requestId: Int) {
        // With forceRefresh false, Firebase may hand back a cached token; the result arrives later
        // through onIdTokenComplete.
        user.getIdToken(false).addOnCompleteListener { onIdTokenComplete(requestId, it) }
    }

    override fun unlinkProvider(target: AuthMode, requestId: Int) {
        val method: String
        // Only Twitter and Facebook map to a provider id; any other mode is reported and answered
        // with false at once, with no Firebase call made.
        when (target) {
            AuthMode.Twitter -> {
                method = ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))
            }
            AuthMode.Facebook -> {
                method = ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))
            }
            else -> {
                val ex = Exception(ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3)) + target)
                ErrorReporter.report(ex)
                PendingResultRegistry.postValue(requestId, false)
                // Returning here is what keeps method definitely assigned for the unlink call
                // below.
                return
            }
        }
        // The outcome is posted asynchronously by onUnlinkComplete under the same requestId.
        user.unlink(method).addOnCompleteListener { onUnlinkComplete(requestId, it) }
    }

    companion object {
        operator fun invoke(firebaseUser: FirebaseUser, createdAtPair: Pair<Long, Boolean>, isNewUserFromFirebase: Boolean?) =
            FirebaseUserAdapter(firebaseUser, createdAtPair, isNewUserFromFirebase)

        private fun onIdTokenComplete(requestId: Int, task: Task<GetTokenResult>) {
            if (task.isSuccessful) PendingResultRegistry.postValue(requestId, task.result.token, completed = true) else {
                // A failed task may carry no exception, so a fallback one is built to keep the
                // report non-null.
                val ex = task.exception ?: run {
                    Exception(ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3)))
                }
                ErrorReporter.report(ex)
                // Null is still posted with completed set, so the waiter for requestId is not left
                // without an answer.
                PendingResultRegistry.postValue(requestId, null, completed = true)
            }
        }

        private fun onUnlinkComplete(requestId: Int, task: Task<*>) {
            // Success posts true and failure posts false, with failures reported first.
            if (task.isSuccessful) PendingResultRegistry.postValue(requestId, true) else {
                val ex = task.exception ?: run {
                    Exception(ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3)))
                }
                ErrorReporter.report(ex)
                PendingResultRegistry.postValue(requestId, false)
            }
        }
    }
}
