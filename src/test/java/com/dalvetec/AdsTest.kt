/*
 * Robolectric tests for the ad paths. They cover rewarded and interstitial shows requested over
 * EventDispatcher2, AdMob unit loading, how RetryQueue picks among sources whose ads have aged,
 * and a show whose preloaded ad was already used. Each test calls TestApp.start first. After each
 * post it calls TestApp.settle, so queued work and callbacks have run before the assertions. A
 * show is a START event offset from a runner's base id, and its replies are collected from the
 * PendingRequest callback as status and message pairs.
 */
package com.dalvetec

import com.applovin.mediation.ads.MaxRewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    // The runners SdkApi.setup installs: RewardedAdRunner (rewarded) at 1000, ActionListProvider (interstitial) at 1100.
    private fun show(base: Int): List<Pair<Int, String>> {
        val replies = mutableListOf<Pair<Int, String>>()
        EventDispatcher2.postValue(base + AdEventType.START.ordinal, SyncTaskRunner.PendingRequest("level_end", { s, m, _ -> replies += s to m }))
        TestApp.settle()
        return replies
    }

    @Test
    fun rewardedAndInterstitialShowsEndInTheCallersCallback() {
        TestApp.start()
        MaxRewardedAd.standInClicked = true
        // Rewarded: the stand-in rewarded the user, so the show counts (status 1).
        assertEquals(listOf(1), show(1000).map { it.first })
        MaxRewardedAd.standInClicked = false
        // Interstitial: the stand-in closed the ad, so the show succeeded.
        assertEquals(listOf(1 to "SUCCESS"), show(1100))
        val events = FirebaseAnalytics.getInstance(AppContext.activity).loggedEvents
        fun reported(name: String) = events.filter { it.first == name }.map { it.second.getString("unit") to it.second.getString("source") }
        // The test expects each show to log one revenue event tagged with its unit, and only the
        // rewarded show, run with the click flag set, to log a click.
        assertEquals(listOf("max-rewarded" to "stand-in", "max-interstitial" to "stand-in"), reported("revenue"))
        assertEquals(listOf("max-rewarded" to "stand-in"), reported("click"))
    }

    @Test
    fun adMobAdsLoadTheConfiguredUnits() {
        TestApp.start()
        val units = mutableListOf<String>()
        val slot = object : AdSlot(0) {
            override val adInfo = AdUnitInfo("", "", "")
            override fun dispatchEvent(eventType: AdEventType, data: Any?) {
                // Each load reports its ad through dispatchEvent, either as an interstitial
                // LoadedAd or a rewarded one. Any other data makes the second cast throw
                // ClassCastException and fails the test.
                units += (data as? InterstitialAdNetwork.LoadedAd)?.ad?.adUnitId ?: (data as RewardedAdProvider.LoadedAd).ad.adUnitId
            }
        }
        InterstitialAdNetwork().load(slot)
        RewardedAdProvider().load(slot)
        TestApp.settle()
        assertEquals(listOf("admob-interstitial", "admob-rewarded"), units)
    }

    @Test
    fun aRequestSkipsTheFirstSourcesExpiredAd() {
        TestApp.start()
        fun source(tag: String) = object : AdProvider {
            override fun getFormat() = tag
            override fun isSdkEnabled() = true
            override fun load(slot: AdSlot) = slot.dispatchEvent(AdEventType.LOADED, tag)
        }
        // The first source's ads outlive neither their time nor the five minutes' grace.
        val queue = RetryQueue("test", listOf(RetryQueue.Slot(source("old"), -6 * 60 * 1000), RetryQueue.Slot(source("new"), 60_000)))
        queue.drainQueue()
        // Runs six seconds ahead so both sources have dispatched LOADED through their slots before
        // scheduleSend asks for an ad.
        TestApp.settle(6)
        var got: Any? = null
        // The listener receives the channel chosen for request 0, and the assertion expects it to
        // come from the second source, tagged new.
        queue.scheduleSend(0, TestApp.bus.addListener { _, channel: Any, _ -> got = channel })
        TestApp.settle()
        assertEquals("new", (got as RoutingChannel).sourceTag)
    }

    @Test
    fun aShowWhoseAdIsNoLongerReadyFails() {
        TestApp.start()
        var answer: Int? = null
        // An Outcome(false) REQUEST to the rewarded runner at 1000 preloads an ad. The test takes
        // reply status 1 as that load succeeding.
        EventDispatcher2.postRequest(1000 + AdEventType.REQUEST.ordinal, SyncTaskRunner.Outcome(false)) { s: Int, _: String, _: Any? -> answer = s }
        TestApp.settle()
        assertEquals(1, answer)
        // The preloaded ad is used up through AppLovin itself, so the runner's kept ad is not ready any more.
        MaxRewardedAd.getInstance("max-rewarded", AppContext.activity).showAd("", "")
        TestApp.settle()
        assertEquals(listOf(0 to "FAILURE"), show(1000))
    }
}
