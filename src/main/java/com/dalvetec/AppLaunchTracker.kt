package com.dalvetec

/** Logs the app's launch and how long the start took. */
object AppLaunchTracker {
    fun trackSession() {
        AppContainer.metrics.recordEvent("app_launch", mapOf("start_ms" to System.currentTimeMillis() - AppContainer.startTime))
    }
}
