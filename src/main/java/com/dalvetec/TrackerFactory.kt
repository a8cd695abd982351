/*
 * Creates the Tracker behind AppState.tracker on first access.
 */
package com.dalvetec

internal object TrackerFactory : () -> Tracker {
    override fun invoke(): Tracker = ActivityResultHook.createTracker()
}
