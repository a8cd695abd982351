/*
 * A single Robolectric test of BannerAd over a BannerSession. After loading, the session's state
 * holds the banner view with bottom gravity, and a revenue event tagged with the placement is
 * logged. Attach, remove and destroy then move that view on and off the window's root view. Every
 * call after loadBanner works on the view kept in session.state, so those calls need the settled
 * load.
 */
package com.dalvetec

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @Test
    fun bannerIsLoadedAttachedAndRemoved() {
        val window = TestApp.start().get().window.decorView.rootView
        val session = BannerSession(RawRecord("home", RawRecord.Mode.DEFAULT, position = RawRecord.Placement.BOTTOM))
        val banner = BannerAd()
        banner.loadBanner(session, "data")
        TestApp.settle()
        val view = session.state.value as View
        assertEquals(Gravity.BOTTOM, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        val paid = FirebaseAnalytics.getInstance(AppContext.activity).loggedEvents.filter { it.first == "revenue" }
        assertEquals(listOf("max-banner" to "home"), paid.map { it.second.getString("unit") to it.second.getString("format") })

        // Removing before attaching is allowed; attach then puts the view on the decor root view.
        banner.removeBanner(session)
        banner.attachBanner(session)
        assertSame(window, view.parent)
        banner.removeBanner(session)
        assertNull(view.parent)
        banner.attachBanner(session)
        // destroy detaches the view and clears session.state.
        banner.destroy(session)
        assertNull(view.parent)
        assertNull(session.state.value)
    }
}
