/*
 * As activity lifecycle callbacks, points AppContext.currentActivity at each resumed activity and
 * clears it when that same activity is destroyed; it also keeps a session start time on the
 * elapsed-realtime clock, reset by startTimer.
 */
package com.dalvetec

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/** Keeps [AppContext] on the activity in front and times the session. */
class SessionTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile, so a read on any thread sees the latest startTimer write.
     */
    @Volatile
    var sessionStart = SystemClock.elapsedRealtime()
        private set

    fun startTimer() {
        sessionStart = SystemClock.elapsedRealtime()
    }

    override fun onActivityResumed(activity: Activity) {
        AppContext.currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Compares by identity, so destroying an older activity after a newer one has resumed
        // leaves the newer one in place.
        if (AppContext.currentActivity === activity) AppContext.currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    companion object {
        val instanceLazy by lazy { SessionTracker() }

        fun getInstance() = instanceLazy
    }
}
