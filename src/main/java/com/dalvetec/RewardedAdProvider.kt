/*
 * Loads and shows Google Mobile Ads rewarded ads for an AdSlot, turning SDK callbacks into slot
 * events. loadAd picks the unit id and requests an ad. A success dispatches LOADED with a LoadedAd
 * that pairs the RewardedAd with its mediation adapter name, and a failure dispatches LOAD_FAILED.
 * showAd reads that LoadedAd back from the slot, so it must follow a successful load. It attaches
 * callbacks that dispatch SHOWN, DISMISSED and SHOW_FAILED, report clicks, and dispatch REWARDED
 * when the reward is earned. Paid events, hooked at load time, report revenue converted from
 * micros.
 */
package com.dalvetec

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.github.aakira.napier.Napier

internal class RewardedAdProvider : AdProvider {
    /**
     * The id is read once at construction, so later changes to the host value are not seen.
     */
    private val adUnitId: String = AppContainer.host.rewardedAdUnitId

    override fun getProviderName(): String = ByteStrings.decode(byteArrayOf(), byteArrayOf())

    override fun loadAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        // With the debug flag a fixed ad unit id is used instead of the configured one.
        val loadedUnitId =
            if (!Environment.debugMode) {
                // With an empty id, no request is made: LOAD_FAILED is dispatched synchronously
                // and the method returns.
                if (adUnitId.isEmpty()) {
                    adSlot.dispatchEvent(AdEventType.LOAD_FAILED, Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf(3))))
                    return
                }
                adUnitId
            } else {
                Napier.w(tag = RewardedAdProvider::class.simpleName, message = {
                    ByteStrings.decode(byteArrayOf(), byteArrayOf())
                })
                ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
            }
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(AppContext.activity, loadedUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(network: RewardedAd) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                // The adapter name is the last path segment of the mediation adapter class name.
                // It is reused for revenue, shown and click reports.
                val adapterName = ConsentManager.instance.lastPathSegment(network.responseInfo.mediationAdapterClassName)
                // The listener is attached at load time, so revenue goes to the slot that loaded
                // this ad whenever the paid event fires.
                network.setOnPaidEventListener { value ->
                    reportPaidEvent(adSlot, adapterName, network, value)
                }
                adSlot.dispatchEvent(AdEventType.LOADED, RewardedAdProvider.LoadedAd(network, adapterName))
            }

            override fun onAdFailedToLoad(err: LoadAdError) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                Napier.w(tag = RewardedAdProvider::class.simpleName, message = {
                    ByteStrings.decode(byteArrayOf(), byteArrayOf()) + err.toString()
                })
                // The failure exception's message combines the SDK error code and message.
                adSlot.dispatchEvent(
                    AdEventType.LOAD_FAILED,
                    Exception(
                        ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + err.code +
                            ByteStrings.decode(byteArrayOf(), byteArrayOf()) + err.message
                    )
                )
            }

            private fun reportPaidEvent(
                adSlot: AdSlot,
                adapterName: String,
                network: RewardedAd,
                value: AdValue
            ) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                // Micros are divided by 1,000,000, so a valueMicros of 2500 reports 0.0025 in
                // currencyCode. The precision type is stored as its string form.
                adSlot.reportRevenue(
                    ReportEntry(
                        network = adapterName,
                        unitId = network.adUnitId,
                        value = value.valueMicros / 1000000.0,
                        precision = value.precisionType.toString(),
                        currency = value.currencyCode
                    )
                )
            }
        })
    }

    override fun showAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
        // The cast throws if the slot holds anything other than the LoadedAd that loadAd
        // dispatched.
        val loaded = adSlot.requireLoadedAd() as RewardedAdProvider.LoadedAd
        val ad = loaded.ad
        // The callbacks are set before show() so that no full-screen event can arrive unhandled.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                adSlot.dispatchEvent(
                    AdEventType.SHOWN,
                    ReportEntry(
                        network = loaded.network,
                        unitId = ad.adUnitId
                    )
                )
            }

            override fun onAdClicked() {
                // A click goes through reportEvent rather than dispatchEvent, carrying the same
                // network and unit id as SHOWN.
                adSlot.reportEvent(
                    ReportEntry(
                        network = loaded.network,
                        unitId = ad.adUnitId
                    )
                )
            }

            override fun onAdDismissedFullScreenContent() {
                adSlot.dispatchEvent(AdEventType.DISMISSED, null)
            }

            // The show failure is wrapped like a load failure, with the code and message joined
            // into one message.
            override fun onAdFailedToShowFullScreenContent(err: AdError) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf())
                adSlot.dispatchEvent(
                    AdEventType.SHOW_FAILED,
                    Exception(
                        ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + err.code +
                            ByteStrings.decode(byteArrayOf(), byteArrayOf()) + err.message
                    )
                )
            }
        }
        // REWARDED comes from this listener, apart from the full-screen callbacks, so a slot can
        // receive DISMISSED without REWARDED.
        ad.show(AppContext.activity, object : OnUserEarnedRewardListener {
            override fun onUserEarnedReward(item: RewardItem) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
                adSlot.dispatchEvent(AdEventType.REWARDED, null)
            }
        })
    }

    override fun isBanner(): Boolean = false

    /**
     * This returns the configured id even in debug mode, where loadAd requests a fixed id instead.
     */
    override fun getAdUnitId(): String = adUnitId

    override fun isRewardable(): Boolean = true

    /**
     * This is the LOADED payload that showAd reads back to get the ad and its adapter name.
     */
    class LoadedAd(
        val ad: RewardedAd,
        val network: String
    ) {
        init {
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
        }
    }
}
