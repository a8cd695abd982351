/*
 * Tests AppBootstrap. Conversion data is posted to the listener the caller registers. Remote
 * config is configured and fetched, answering 1, and storeConfigString stores its endpoint in
 * SdkInfo.baseUrl. Each test builds a fresh AppBootstrap on the started activity.
 */
package com.dalvetec

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigAndAttributionTest {
    @Test
    fun conversionDataIsPostedOnTheCallersId() {
        val bootstrap = AppBootstrap(TestApp.start().get())
        var data: Map<*, *>? = null
        bootstrap.trackEvent(TestApp.bus.addListener { _, d: Map<*, *>, _ -> data = d })
        TestApp.settle()
        // The data map is expected to report an organic first launch.
        assertEquals("Organic" to true, data?.get("af_status") to data?.get("is_first_launch"))
    }

    @Test
    fun remoteConfigFetchPostsOneAndItsEndpointIsStored() {
        val bootstrap = AppBootstrap(TestApp.start().get())
        bootstrap.configureRemoteConfig()
        var fetched: Int? = null
        bootstrap.fetchRemoteConfig(TestApp.bus.addListener { _, v: Int, _ -> fetched = v })
        TestApp.settle()
        assertEquals(1, fetched)
        // The endpoint's key is hidden (""): the remote value is given under the key the code asks for.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("" to "http://127.0.0.1:8080/"))
        // storeConfigString reads the value set just before, so the defaults must be given first.
        bootstrap.storeConfigString()
        assertEquals("http://127.0.0.1:8080/", SdkInfo.baseUrl)
    }
}
