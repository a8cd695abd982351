/*
 * Keeps one Firebase Cloud Messaging token in memory through a single shared instance. fetchToken
 * asks FirebaseMessaging for the token and hands the finished task to onTokenComplete, which
 * stores the result on success or reports the failure. setToken overwrites the value directly, and
 * getToken returns an empty string until either path has run.
 */
package com.dalvetec

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class PushTokenManager private constructor() {

    /**
     * Starts empty and keeps its previous value when a fetch fails.
     */
    private var token: String = ""

    companion object {

        val instance: PushTokenManager = PushTokenManager()

        private val logger: DebugLog = DebugLog(PushTokenManager::class)

        /**
         * A failed task without an exception still produces a generic report, so every failed
         * fetch reaches ErrorReporter.
         */
        fun onTokenComplete(manager: PushTokenManager, task: Task<String>) {
            if (task.isSuccessful) {
                manager.token = task.result
                logger.logDebug { decode(byteArrayOf(), byteArrayOf()) + manager.token }
            } else {
                val e = task.exception
                if (e != null) {
                    ErrorReporter.report(e)
                } else {
                    ErrorReporter.report(Exception(decode(byteArrayOf(), byteArrayOf())))
                }
            }
        }
    }

    fun getToken(): String = token

    fun fetchToken() {
        try {
            // Tying the listener to the activity means Play Services drops it when that activity
            // stops.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(
                    AppContext.getActivity(),
                    OnCompleteListener { task -> onTokenComplete(this, task) }
                )
        } catch (e: Throwable) {
            // Errors from getInstance or from registering the listener are reported here instead
            // of propagating to the caller.
            ErrorReporter.report(e)
        }
    }

    fun setToken(value: String) {
        token = value
        logger.logDebug { decode(byteArrayOf(), byteArrayOf()) + token }
    }
}

/**
 * Lets callers write PushTokenManager.getInstance() to reach the shared instance.
 */
fun PushTokenManager.Companion.getInstance() = instance
