package com.dalvetec

import com.google.firebase.analytics.FirebaseAnalytics

/** The app's Firebase Analytics. */
object AnalyticsSink {
    private val analytics by lazy { FirebaseAnalytics.getInstance(AppContext.activity) }

    fun getInstance() = this

    fun initAnalytics() {
        safeCall {}
    }

    /** Runs [block] with the analytics; a failure is reported. */
    fun safeCall(block: (FirebaseAnalytics) -> Unit) {
        try {
            block(analytics)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }
}
