/*
 * Wraps the AppLovin MAX SDK so the app's ad retry queue can load and show rewarded and
 * interstitial ads. Calling initialize sets privacy consent and the mediation provider on the SDK,
 * then starts asynchronous setup; onSdkInitialized later posts completion to PendingResultRegistry
 * and records the country code in Crashlytics. The two factory methods wrap a fresh adapter in a
 * RetryQueue.Slot only when a unit id is configured. Each adapter creates its MAX ad object lazily
 * on the first load and shares two atomic slot references with its listener: one for the pending
 * load and one for the pending show. Load must run before show, or show fails at once.
 */
package com.dalvetec

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

object AppLovinAdapter {
    val mediationProvider: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Shared by both adapters through isSdkEnabled; volatile so a write on one thread is seen by
     * readers on others.
     */
    @JvmField
    @Volatile
    var sdkEnabled: Boolean = false

    fun setSdkEnabled(enabled: Boolean) {
        sdkEnabled = enabled
    }

    fun isSdkEnabled(): Boolean = sdkEnabled

    fun initialize() {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        AppLovinPrivacySettings.setHasUserConsent(true, AppContext.getActivity())
        AppLovinSdk.getInstance(AppContext.currentActivity).setMediationProvider(mediationProvider)
        // Set before initializeSdk returns, so isSdkEnabled already reports true while SDK setup
        // is still pending.
        sdkEnabled = true
        AppLovinSdk.initializeSdk(AppContext.currentActivity, ::onSdkInitialized)
    }

    fun onSdkInitialized(config: AppLovinSdkConfiguration) {
        // Uses the enum's ordinal as the registry key, so reordering ActionType changes which
        // waiter receives this result.
        PendingResultRegistry.postValue(ActionType.APPLOVIN_INITIALIZED.ordinal, null, true)
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + config.countryCode }
        FirebaseCrashlytics.getInstance().setCustomKey(StringDecoder.decode(byteArrayOf(), byteArrayOf()), config.countryCode)
    }

    /**
     * Returns null when no rewarded unit id is configured, so the caller gets no slot rather than
     * one that fails every load.
     */
    fun createRewardedSpec(): RetryQueue.Slot? {
        if (AppContainer.host.maxRewardedUnitId.isEmpty())
            return null

        return RetryQueue.Slot(adProvider = RewardedAdapter(), 1200000)
    }

    fun createInterstitialSpec(): RetryQueue.Slot? {
        if (AppContainer.host.maxInterstitialUnitId.isEmpty())
            return null

        return RetryQueue.Slot(adProvider = InterstitialAdapter(), 1200000)
    }

    class RewardedAdapter : AdProvider {
        private var rewardedAd: MaxRewardedAd? = null
        /**
         * Read once at construction, so later changes to the host's unit id do not reach an
         * existing adapter.
         */
        private val adUnitId: String = AppContainer.host.maxRewardedUnitId
        /**
         * Both refs are passed to the listener on first load; they carry the slot that should
         * receive the next load or show event.
         */
        private val loadCallback: AtomicRef<AdSlot?> = atomic(null)
        private val showCallback: AtomicRef<AdSlot?> = atomic(null)

        override fun getAdUnitId(): String = adUnitId

        override fun getFormat(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        override fun isSdkEnabled(): Boolean = sdkEnabled

        override fun isAutoReload(): Boolean = false

        override fun load(slot: AdSlot) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            if (adUnitId.isEmpty()) {
                slot.dispatchEvent(AdEventType.LOAD_FAILED, Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))))
                return
            }

            // The ad object and its listener are built only once per adapter; later loads reuse
            // them.
            if (rewardedAd == null) {
                rewardedAd = MaxRewardedAd.getInstance(adUnitId, AppContext.getActivity())
                val adListener = RewardedAdListener(loadCallback, showCallback)
                rewardedAd?.apply {
                    setRevenueListener(adListener)
                    setListener(adListener)
                }
            }

            // An ad that is already ready is reported as LOADED synchronously, and the load ref is
            // cleared so the listener holds no pending load slot.
            if (rewardedAd?.isReady == true) {
                loadCallback.value = null
                slot.dispatchEvent(AdEventType.LOADED, true)
            } else {
                loadCallback.value = slot
                rewardedAd?.loadAd()
            }
        }

        override fun show(slot: AdSlot) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // A null ad (load never called) or an ad that is not ready falls through to
            // SHOW_FAILED instead of showing.
            rewardedAd?.takeIf { it.isReady == true }?.let { ad ->
                showCallback.value = slot
                ad.showAd(slot.networkLabel, slot.describe())
            } ?: run {
                slot.dispatchEvent(AdEventType.SHOW_FAILED, Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))))
            }
        }
    }

    class InterstitialAdapter : AdProvider {
        private var interstitialAd: MaxInterstitialAd? = null
        private val adUnitId: String = AppContainer.host.maxInterstitialUnitId
        private val loadCallback: AtomicRef<AdSlot?> = atomic(null)
        private val showCallback: AtomicRef<AdSlot?> = atomic(null)

        override fun getAdUnitId(): String {
            return adUnitId
        }

        override fun getFormat(): String {
            return StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }

        override fun isSdkEnabled(): Boolean = sdkEnabled

        override fun isAutoReload(): Boolean = false

        override fun load(slot: AdSlot) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            if (adUnitId.isEmpty()) {
                slot.dispatchEvent(AdEventType.LOAD_FAILED, Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))))
                return
            }

            // Same lazy creation as the rewarded adapter, but the interstitial is constructed
            // directly and uses AdEventListener.
            if (interstitialAd == null) {
                interstitialAd = MaxInterstitialAd(adUnitId, AppContext.getActivity())
                val adListener = AdEventListener(loadCallback, showCallback)
                interstitialAd?.apply {
                    setRevenueListener(adListener)
                    setListener(adListener)
                }
            }

            if (interstitialAd?.isReady == true) {
                loadCallback.value = null
                slot.dispatchEvent(AdEventType.LOADED, true)
            } else {
                loadCallback.value = slot
                interstitialAd?.loadAd()
            }
        }

        override fun show(slot: AdSlot) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // The takeIf check reads the field again instead of its argument; on a single thread
            // the outcome is the same.
            interstitialAd?.takeIf{ interstitialAd?.isReady == true }?.let { ad ->
                showCallback.value = slot
                ad.showAd(slot.networkLabel, slot.describe())
            } ?: run {
                slot.dispatchEvent(AdEventType.SHOW_FAILED, Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))))
            }
        }
    }

    /**
     * Missing values become empty strings, so a null ad yields the pair ("", "") and callers never
     * get null.
     */
    fun getNetworkAndPlacement(ad: MaxAd?): Pair<String, String> {
        return Pair(ad?.networkName ?: "", ad?.networkPlacement ?: "")
    }
}
