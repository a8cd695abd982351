/*
 * Holds one ad slot's loaded ad and routes its events. Subclasses supply the unit info, store
 * keeps the ad with its load time in one atomic pair, and isValid ages that pair against
 * ttlMillis. Lifecycle events go to PendingResultRegistry, while clicks and revenue go to
 * AdReporter with the unit info attached.
 */
package com.dalvetec

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

abstract class AdSlot(
    val eventOffset: Int,
    val ttlMillis: Int = 20 * 60 * 1000
) {
    abstract val adInfo: AdUnitInfo

    open val adUnitId: String
        get() = adInfo.unitId

    open val adFormat: String
        get() = adInfo.format

    val networkLabel: String
        get() = adInfo.networkLabel()

    val networkName: String
        get() = adInfo.network

    val config: AdUnitInfo get() = adInfo
    fun getRetrieval(): AdUnitInfo = adInfo
    fun entry(): AdUnitInfo = adInfo

    fun describe(): String {
        val parts = mutableListOf<String?>()
        parts.add(AppState.tracker.key)
        parts.add(AppState.tracker.appInstanceId ?: "")
        parts.add(AppState.tracker.appsFlyerId ?: "")
        parts.add(AppState.eventBus.currentId() ?: "")
        parts.add(adInfo.network)
        return parts.joinToString(separator = StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    val valueRef: AtomicRef<Pair<Long, Any?>?> = atomic(null)

    val storedValue: Any?
        get() = valueRef.value?.second

    /**
     * Throws NullPointerException if store has not run yet.
     */
    fun requireLoadedAd(): Any = storedValue!!

    fun store(value: Any) {
        valueRef.value = Pair(System.currentTimeMillis(), value)
    }

    // A stored value outlives its TTL by five more minutes unless isHit is set.
    fun isValid(isHit: Boolean = false): Boolean {
        // Int.MAX_VALUE turns expiry off, so this returns true even when nothing is stored.
        if (ttlMillis == Int.MAX_VALUE) return true
        val (time, _) = valueRef.value ?: return false
        val ttlExtension = if (isHit) 0 else 5 * 60 * 1000
        // With the default 1,200,000 ms TTL, a non-hit check allows 1,500,000 ms after store and a
        // hit check allows 1,200,000 ms.
        val effTtl = ttlMillis.toLong() + ttlExtension
        return (time + effTtl) > System.currentTimeMillis()
    }

    open fun dispatchEvent(eventType: AdEventType, data: Any?) {
        // The key is eventOffset plus the event's ordinal, so each slot owns its own key range.
        // Null data posts the slot alone instead of a pair.
        PendingResultRegistry.postValue(
            eventOffset + eventType.ordinal,
            if (data != null) Pair(this, data) else this,
            true
        )
    }

    open fun reportRevenue(data: ReportEntry) {
        AdReporter.reportRevenue(adInfo, data)
    }

    open fun reportEvent(data: ReportEntry) {
        AdReporter.reportEvent(adInfo, data)
    }
}
