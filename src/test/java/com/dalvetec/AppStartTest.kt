/*
 * A single Robolectric test that TestApp.start brings the SDK up. It checks that the start steps
 * reach the bus in order; that the activity, app instance id, push token and SdkInfo are set; that
 * remote config settings are applied and the fetched endpoint is stored; and that a sign-out
 * request is answered afterwards. A subscriber registered before start records every ActionType it
 * is sent, and the order is compared with the steps list.
 */
package com.dalvetec

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.l.SdkApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val seen = mutableListOf<ActionType>()

    @Test
    fun startSetsTheSdkGoing() {
        val steps = listOf(ActionType.APP_CREATED, ActionType.APP_INSTANCE_ID, ActionType.APPLOVIN_INITIALIZED)
        // Subscribes before start so no start step is missed. readIds limits delivery to the three
        // steps' ordinals, and dispatch maps each id back to its ActionType through entries.
        TestApp.bus.subscribeAll(object : ActionDispatcher<Any?> {
            override fun readIds() = steps.map { it.ordinal }.toIntArray()
            override fun dispatch(targetId: Int, data: Any?, wrapper: Wrapper) {
                seen += ActionType.entries[targetId].also { println("SDK start: $it") }
            }
        })
        // The endpoint's key is hidden (""): the remote value is given under the key the code asks for.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("" to "http://localhost:8080/"))
        val activity = TestApp.start().get()
        println("SDK start: AppContext holds ${AppContext.activity}, tracker host ${AppState.tracker.appInstanceId}")
        assertSame(activity, AppContext.activity)
        assertEquals(steps, seen)
        assertNotNull(AppState.tracker.appInstanceId)
        assertTrue(PushTokenManager.instance.getToken().isNotEmpty())
        assertEquals(SdkInfo("app-id", "app-key", "android", "1.0.0", activity.packageName), SdkApi.getSdkInfo())
        assertEquals("1.0.0", SdkApi.getSdkVersion())
        // Reads the remote config settings by reflection. The test expects a minimum fetch
        // interval of 720 seconds and a fetch timeout of 60.
        val settings = field(FirebaseRemoteConfig.getInstance(), "settings")!!
        assertEquals(720L to 60L, field(settings, "minimumFetchIntervalInSeconds") to field(settings, "fetchTimeoutInSeconds"))
        // Remote config was fetched: its endpoint is the one requests go to.
        assertEquals("http://localhost:8080/", SdkInfo.baseUrl)

        var reply: Int? = null
        // SIGN_OUT posted with null data is expected to be answered with code 1 once settle runs.
        EventDispatcher2.postRequest(ActionType.SIGN_OUT.ordinal, null) { code: Int, _: String, _: Any? -> reply = code }
        TestApp.settle()
        println("SDK start: a sign-out request after the start is answered $reply")
        assertEquals(1, reply)
    }

    /** The stand-in keeps what it is given in fields of its own. */
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
}
