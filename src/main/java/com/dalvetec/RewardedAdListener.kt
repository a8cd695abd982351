/*
 * Bridges AppLovin MAX rewarded-ad and revenue callbacks to the AdSlot held in one of two shared
 * atomic references. The load reference is cleared on the first load success or failure, so a slot
 * hears one load result. The show reference is only read for display, click, revenue and reward
 * callbacks, and is cleared on hidden or display failure. Callbacks with no slot set are dropped
 * after logging.
 */
package com.dalvetec

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.AtomicRef

class RewardedAdListener(
    private val loadCallback: AtomicRef<AdSlot?>,
    private val showCallback: AtomicRef<AdSlot?>
) : MaxRewardedAdListener, MaxAdRevenueListener {

    override fun onAdLoaded(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // Only whichever of onAdLoaded and onAdLoadFailed runs first takes the slot; the other
        // finds null.
        val cb = loadCallback.getAndSet(null) ?: return
        cb.dispatchEvent(AdEventType.LOADED, true)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val (n, p) = AppLovinAdapter.getNetworkAndPlacement(ad)

        // Read without clearing, so later click, revenue and reward callbacks of the same showing
        // still reach this slot.
        val cb = showCallback.value ?: return
        cb.dispatchEvent(AdEventType.DISPLAYED, ReportEntry(n, p))
    }

    override fun onAdHidden(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // Clearing here ends the showing; callbacks for it that arrive afterwards are ignored.
        val cb = showCallback.getAndSet(null) ?: return
        cb.dispatchEvent(AdEventType.HIDDEN, null)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val cb = loadCallback.getAndSet(null) ?: return
        // A null error yields the text null for both code and message, because Kotlin string
        // concatenation prints null references that way.
        cb.dispatchEvent(
            AdEventType.LOAD_FAILED,
            Exception(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (error?.code) +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(3)) + (error?.message)
            )
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val cb = showCallback.getAndSet(null) ?: return
        cb.dispatchEvent(
            AdEventType.DISPLAY_FAILED,
            Exception(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (error?.code) +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(3)) + (error?.message)
            )
        )
    }

    override fun onAdClicked(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val (n, p) = AppLovinAdapter.getNetworkAndPlacement(ad)

        val cb = showCallback.value ?: return
        cb.reportEvent(ReportEntry(n, p))
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val (n, p) = AppLovinAdapter.getNetworkAndPlacement(ad)

        val cb = showCallback.value ?: return
        // Revenue and its precision come straight from the MAX ad and are null when ad is null.
        cb.reportRevenue(ReportEntry(n, p, ad?.revenue, ad?.revenuePrecision))
    }

    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoStarted(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val cb = showCallback.value ?: return
        // No reward amount or type is passed on; the event carries only the slot.
        cb.dispatchEvent(AdEventType.USER_REWARDED, null)
    }
}
