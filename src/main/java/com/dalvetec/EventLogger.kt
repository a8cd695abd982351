/*
 * Converts a parameter map into a Bundle and logs it as a Firebase Analytics event; the other
 * record calls forward to it, and append adds a line to the Crashlytics log.
 */
package com.dalvetec

import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The app's event log: events go to Firebase Analytics, messages to the crash reports. */
class EventLogger {
    fun recordEvent(name: String, params: Map<String, Any?>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            // Every Number becomes a double, so an Int 5 logs as 5.0; anything else is stored as
            // its string, and null as a null string.
            if (value is Number) bundle.putDouble(key, value.toDouble()) else bundle.putString(key, value?.toString())
        }
        // Goes through safeCall, so a failing logEvent is reported instead of thrown.
        AnalyticsSink.safeCall { it.logEvent(name, bundle) }
    }

    fun recordDirect(name: String, params: Map<String, Any?>, priority: Int) = recordEvent(name, params)

    fun report(name: String, params: Map<String, Any?>, direct: Boolean) = recordEvent(name, params)

    fun append(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}
