package com.dalvetec

/** Hands the sign-in events to the analytics listeners (AppsFlyer and Facebook). */
object EventDispatcher {
    private val listeners: List<PhaseListener> get() = listOf(AnalyticsTracker.instance, FacebookEventLogger.instance)

    fun dispatch(mode: DispatchMode, params: Map<EventKey, Any?>) {
        for (listener in listeners) {
            when (mode) {
                DispatchMode.FIRST_TIME -> listener.onFirstSignIn(params)
                DispatchMode.REPEAT -> listener.onRepeatSignIn(params)
            }
        }
    }
}
