/*
 * Creates, positions, shows and tears down an AppLovin MAX banner view for a BannerSession.
 * loadBanner builds a full-width MaxAdView using the cached banner height and the session's
 * placement. It stores the view in session.state, wires the logging listener and revenue callback,
 * then starts auto refresh and the first load. attachBanner adds the stored view to the activity's
 * decor root view, removeBanner detaches it, and destroy detaches, destroys and clears it.
 * session.state is the only link between these calls, so loadBanner must run before attachBanner.
 */
package com.dalvetec

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class BannerAd {
    companion object {
        private val scope = DebugLog(BannerAd::class)
        /**
         * One BannerSize for the whole companion, so the pixel size is worked out once on first
         * use and then shared by every BannerAd.
         */
        private val sizeHolder = BannerSize()

        /**
         * Copies the paid impression's network name, placement, revenue and precision into a
         * ReportEntry and hands it to AdReporter together with the session.
         */
        private fun reportRevenue(session: BannerSession, ad: MaxAd) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val impData = ReportEntry(
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getRevenue(),
                ad.getRevenuePrecision()
            )
            AdReporter.reportRevenue(session, impData)
        }
    }

    val tag: String
        get() = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Read from AdConfig.host on every access rather than stored, so a changed unit id takes
     * effect on the next load.
     */
    val adUnitId: String
        get() {
            return AdConfig.host.maxBannerUnitId
        }

    fun loadBanner(session: BannerSession, customData: String) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // With no unit id, no view is built and session.state is left as it was.
        if (adUnitId.length == 0) return
        val adView = MaxAdView(adUnitId, AppContext.getActivity())
        // Only the height is taken; the width is MATCH_PARENT. For example, a phone at density 3
        // gives 50 dp = 150 px.
        val height = sizeHolder.cachedSize.second
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Any placement other than TOP or BOTTOM keeps the default gravity of the new
        // LayoutParams.
        when (session.source.position) {
            RawRecord.Placement.TOP -> {
                layoutParams.gravity = Gravity.TOP
            }

            RawRecord.Placement.BOTTOM -> {
                layoutParams.gravity = Gravity.BOTTOM
            }

            else -> {
            }
        }

        // The colour is optional, and any exception from applying it is swallowed so the load
        // still goes ahead.
        if (session.source.backgroundColor != null) {
            try {
                adView.setBackgroundColor(session.source.backgroundColor!!)
            } catch (e: Throwable) {
            }
        }

        adView.setLayoutParams(layoutParams);
        // Stored before loading starts, so removeBanner, attachBanner and destroy can reach the
        // view while the ad is still loading.
        session.state.value = adView
        adView.setCustomData(customData)
        adView.setListener(BannerListener(session, this))
        // Every revenue callback, including those from auto-refreshed ads, goes through
        // reportRevenue with this session.
        adView.setRevenueListener {
            reportRevenue(session, it)
        }
        // Load the ad
        adView.startAutoRefresh()
        adView.loadAd()
    }

    /**
     * Logs ad events with the session owner's name and the unit id; displayed and hidden do
     * nothing. It never touches session.state, so a failed load leaves the view stored.
     */
    class BannerListener(private val session: BannerSession, private val owner: BannerAd) :
        MaxAdViewAdListener {
        override fun onAdExpanded(ad: MaxAd) {
            scope.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId
            }
        }

        override fun onAdCollapsed(ad: MaxAd) {
            scope.logDebug() {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId
            }
        }

        override fun onAdLoaded(ad: MaxAd) {
            scope.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {

        }

        override fun onAdHidden(ad: MaxAd) {

        }

        override fun onAdClicked(ad: MaxAd) {
            scope.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId
            }
        }

        /**
         * The error may be null; string concatenation then writes "null" for its code and message.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
            scope.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(3)) + error?.getCode() +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + error?.getMessage()
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
            scope.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.getOwnerName() + "," + owner.adUnitId +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(3)) + error?.getCode() +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + error?.getMessage()
            }
        }

    }

    /**
     * Detaches only: the view stays in session.state, so attachBanner can add it again later. A
     * null or non-ViewGroup parent means nothing happens.
     */
    fun removeBanner(session: BannerSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val value = session.state.value
        if (value != null && value is MaxAdView) {
            (value.getParent() as? ViewGroup)?.removeView(value)
        }
    }

    /**
     * The stored view must have no parent yet, because ViewGroup.addView throws for a child that
     * already has one; call removeBanner before re-attaching.
     */
    fun attachBanner(session: BannerSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        scope.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adUnitId
        }
        if (session.state.value is MaxAdView) {
            ((AppContext.activity.getWindow()
                .getDecorView().rootView as ViewGroup)).addView(session.state.value as MaxAdView)
        }
    }

    /**
     * Detaching comes first so a destroyed view is not left in the hierarchy, and clearing the
     * state turns later attach and remove calls into no-ops.
     */
    fun destroy(session: BannerSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        removeBanner(session)
        (session.state.value as? MaxAdView)?.destroy()
        session.state.value = null
    }

    /**
     * Works out the standard banner size in pixels lazily, once per instance; cachedSize and size
     * both return that same (width, height) pair.
     */
    class BannerSize {
        val cachedSize: Pair<Int, Int>
            get() = bannerSize.value

        // Banner size in pixels: 728x90 dp on tablets, 320x50 dp otherwise
        val bannerSize: Lazy<Pair<Int, Int>> = lazy {
            if (!AppLovinSdkUtils.isTablet(AppContext.getActivity())) {
                Pair(
                    AppLovinSdkUtils.dpToPx(AppContext.currentActivity, 320),
                    AppLovinSdkUtils.dpToPx(AppContext.currentActivity, 50)
                )
            } else {
                // Tablet example: at density 2, this gives 1456 x 180 px.
                Pair(
                    AppLovinSdkUtils.dpToPx(AppContext.currentActivity, 728),
                    AppLovinSdkUtils.dpToPx(AppContext.currentActivity, 90)
                )
            }
        }

        val size: Pair<Int, Int>
            get() = cachedSize
    }

}
