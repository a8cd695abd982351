package com.dalvetec

/** Logs the analytics events, one method for each kind of event. */
interface PhaseListener {
    fun onPhaseOne(params: Map<EventKey, Any?>)
    fun onPhaseTwo(params: Map<EventKey, Any?>)
    fun onPhaseThree(params: Map<EventKey, Any?>)
    fun onPhaseFour(params: Map<EventKey, Any?>)
}
