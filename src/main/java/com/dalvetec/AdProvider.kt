package com.dalvetec

/**
 * A source of full-screen ads. Implementers use different names for the same member:
 * each name is declared once and forwards to another, so each overrides the one it uses.
 */
interface AdProvider {
    fun getFormat(): String = getProviderName()
    fun getProviderName(): String = networkName
    val networkName: String get() = getFormat()
    val name: String get() = getFormat()
    fun label(): String = getFormat()
    fun key(): String = getFormat()

    fun getAdUnitId(): String = unitId
    val unitId: String get() = getAdUnitId()
    fun identifier(): String = getAdUnitId()

    fun isSdkEnabled(): Boolean = isRewardable()
    fun isRewardable(): Boolean = isPreloadable()
    fun isPreloadable(): Boolean = isSdkEnabled()
    val isReady: Boolean get() = isSdkEnabled()

    fun isAutoReload(): Boolean = false
    fun isBanner(): Boolean = isAutoReload()
    fun isRewarded(): Boolean = isBanner()

    fun load(slot: AdSlot) { loadAd(slot) }
    fun loadAd(adSlot: AdSlot) { load(adSlot) }
    fun store(slot: AdSlot) { load(slot) }
    fun submit(slot: AdSlot) { load(slot) }

    fun show(slot: AdSlot) { showAd(slot) }
    fun showAd(adSlot: AdSlot) { show(adSlot) }
    fun detach(slot: AdSlot) { show(slot) }
    fun resubmit(slot: AdSlot) { show(slot) }

    /** Shows [slot] whose loaded ad is [token]. */
    fun prepare(slot: AdSlot, token: Token) { show(slot) }
    fun attach(slot: AdSlot, token: Token) { prepare(slot, token) }
}
