package com.dalvetec

/** The app's event log ([AppState.metrics]) as the game's Java code reaches it. */
object Session {
    fun putValues(name: String, values: Map<String, String>) = AppContainer.metrics.recordEvent(name, values)
}
