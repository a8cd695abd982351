package com.dalvetec

/** Logs the analytics events, one method for each kind of event. */
interface PhaseListener {
    fun onPurchase(params: Map<EventKey, Any?>)
    fun onItemEvent(params: Map<EventKey, Any?>)
    fun onFirstSignIn(params: Map<EventKey, Any?>)
    fun onRepeatSignIn(params: Map<EventKey, Any?>)
}
