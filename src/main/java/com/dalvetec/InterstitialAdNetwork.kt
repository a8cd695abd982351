/*
 * Adapts Google Mobile Ads interstitials to the AdProvider contract. The load method requests an
 * ad, and InterstitialLoadCallback reports the outcome to the AdSlot, dispatching a LoadedAd with
 * LOADED and hooking revenue reporting. The show method expects slot.storedValue to hold that
 * LoadedAd, then lets FullScreenCallback turn click, show, dismiss and show-failure callbacks into
 * slot events and reports.
 */
package com.dalvetec

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.github.aakira.napier.Napier

class InterstitialAdNetwork : AdProvider {

    /**
     * Read once when the instance is built, so later changes on AppContainer.host do not reach
     * this provider.
     */
    private val adUnitId: String = AppContainer.host.interstitialAdUnitId

    override val networkName: String get() = ByteStrings.decode(byteArrayOf(), byteArrayOf())

    override val unitId: String get() = adUnitId

    override fun isPreloadable(): Boolean = true

    override fun isRewarded(): Boolean = false

    /**
     * Keeps the shortened adapter name beside the ad, so click and show reports don't re-read
     * responseInfo.
     */
    class LoadedAd(val ad: InterstitialAd, val adapterClassName: String)

    override fun prepare(slot: AdSlot, token: Token) {
        super.prepare(slot, token)
    }

    override fun load(slot: AdSlot) {
        // Outside debug mode, an empty configured id fails at once with LOAD_FAILED and no SDK
        // request. In debug mode the configured id is ignored, a warning is logged and a decoded
        // id is used instead.
        val unitId = if (!AppFlags.debugMode) {
            if (adUnitId.isEmpty()) {
                slot.dispatchEvent(AdEventType.LOAD_FAILED, Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf(3))))
                return
            }
            adUnitId
        } else {
            Napier.w(tag = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
        }
        val adRequest = AdRequest.Builder().build()
        // The result arrives later through InterstitialLoadCallback, which is the only holder of
        // the slot on this path.
        InterstitialAd.load(
            AppContext.activity,
            unitId,
            adRequest,
            InterstitialLoadCallback(slot)
        )
    }

    class InterstitialLoadCallback(
        private val adSlot: AdSlot
    ) : InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            // The exception text joins error.code and error.message around decoded fragments.
            adSlot.dispatchEvent(AdEventType.LOAD_FAILED, Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + error.code + ByteStrings.decode(byteArrayOf(), byteArrayOf()) + error.message))
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            // Computed once and shared by the paid-event listener and LoadedAd.
            val adapterName = ConsentManager.instance.lastPathSegment(ad.responseInfo.mediationAdapterClassName)

            // Attached before LOADED is dispatched, so revenue from any later impression is
            // reported.
            ad.onPaidEventListener = OnPaidEventListener { adValue ->
                reportPaidEvent(adSlot, adapterName, ad, adValue)
            }

            adSlot.dispatchEvent(AdEventType.LOADED, LoadedAd(ad, adapterName))
        }

        companion object {
            /**
             * Converts micros to currency units, e.g. 2500 micros becomes 0.0025.
             */
            private fun reportPaidEvent(adSlot: AdSlot, adapterName: String, ad: InterstitialAd, value: AdValue) {

                adSlot.reportRevenue(
                    ReportEntry(
                        adapterName = adapterName,
                        adUnitId = ad.adUnitId,
                        value = value.valueMicros / 1000000.0,
                        precision = value.precisionType.toString(),
                        currencyCode = value.currencyCode
                    )
                )
            }
        }
    }

    override fun show(slot: AdSlot) {
        // Relies on the slot holding the LoadedAd from a successful load; any other value fails
        // the cast.
        val loaded = slot.storedValue as LoadedAd
        val ad = loaded.ad
        // Set before ad.show so no full-screen event is missed.
        ad.fullScreenContentCallback = FullScreenCallback(slot, loaded, ad)
        ad.show(AppContext.activity)
    }

    class FullScreenCallback(
        private val slot: AdSlot,
        private val loaded: LoadedAd,
        private val ad: InterstitialAd
    ) : FullScreenContentCallback() {

        override fun onAdClicked() {
            slot.reportEvent(
                ReportEntry(
                    adapterName = loaded.adapterClassName,
                    adUnitId = ad.adUnitId
                )
            )
        }

        override fun onAdDismissedFullScreenContent() {
            slot.dispatchEvent(AdEventType.DISMISSED, null)
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            // Same message layout as load failures, but dispatched as SHOW_FAILED.
            slot.dispatchEvent(AdEventType.SHOW_FAILED, Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + error.code + ByteStrings.decode(byteArrayOf(), byteArrayOf()) + error.message))
        }

        override fun onAdShowedFullScreenContent() {
            // Unlike revenue entries, this one carries only the adapter name and unit id.
            slot.dispatchEvent(
                AdEventType.SHOWN,
                ReportEntry(adapterName = loaded.adapterClassName, adUnitId = ad.adUnitId)
            )
        }
    }
}
