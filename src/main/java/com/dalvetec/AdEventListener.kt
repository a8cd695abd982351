/*
 * Routes AppLovin MAX load, display, click and revenue callbacks to whichever AdSlot is currently
 * held in one of two atomic references. Load outcomes go to the load slot and clear it. Displayed,
 * click and revenue events go to the display slot without clearing it. Display failure and hide do
 * clear it, so each slot gets at most one terminal event per value stored.
 */
package com.dalvetec

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.AtomicRef

/**
 * This listener never stores a slot into either reference; it only reads the current value or
 * swaps it for null.
 */
public class AdEventListener(
    private val loadCallback: AtomicRef<AdSlot?>,
    private val displayCallback: AtomicRef<AdSlot?>
) : MaxAdListener,
    MaxAdRevenueListener {

    override fun onAdClicked(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // A click leaves the display slot in place, so later display callbacks still reach the
        // same slot; with no slot set, the click is dropped.
        AdInfoExtractor.getNetworkAndPlacement(ad).let { (networkName, placement) -> displayCallback.value?.reportEvent(ReportEntry(networkName, placement)) }
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // getAndSet(null) takes and empties the slot in one atomic step, so the failure is
        // dispatched once even if callbacks race; the code and message are appended as text, each
        // printing "null" when error is null.
        displayCallback.getAndSet(null)?.dispatchEvent(AdEventType.DISPLAY_FAILED, Exception(StringBuilder().append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(error?.code).append(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))).append(error?.message).toString()))
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        AdInfoExtractor.getNetworkAndPlacement(ad).let { (networkName, placement) -> displayCallback.value?.dispatchEvent(AdEventType.DISPLAYED, ReportEntry(networkName, placement)) }
    }

    override fun onAdHidden(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // Hiding ends the display, so the slot is cleared and gets HIDDEN with no payload.
        displayCallback.getAndSet(null)?.dispatchEvent(AdEventType.HIDDEN, null)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // Mirrors display failure but on the load slot; adUnitId is not used.
        loadCallback.getAndSet(null)?.dispatchEvent(AdEventType.LOAD_FAILED, Exception(StringBuilder().append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(error?.code).append(StringDecoder.decode(byteArrayOf(), byteArrayOf(3))).append(error?.message).toString()))
    }

    override fun onAdLoaded(ad: MaxAd?) {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // After this, further load callbacks find null and are dropped until a slot is stored
        // again.
        loadCallback.getAndSet(null)?.dispatchEvent(AdEventType.LOADED, true)
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        // Revenue and precision are null when ad is null; revenue arriving after HIDDEN has
        // cleared the slot is dropped.
        AdInfoExtractor.getNetworkAndPlacement(ad).let { (networkName, placement) -> displayCallback.value?.reportRevenue(ReportEntry(networkName, placement, ad?.revenue, ad?.revenuePrecision)) }
    }
}
