package com.dalvetec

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
        TestApp.bus.subscribeAll(object : ActionDispatcher<Any?> {
            override fun readIds() = steps.map { it.ordinal }.toIntArray()
            override fun dispatch(targetId: Int, data: Any?, wrapper: Wrapper) {
                seen += ActionType.entries[targetId].also { println("SDK start: $it") }
            }
        })
        val activity = TestApp.start().get()
        println("SDK start: AppContext holds ${AppContext.activity}, tracker host ${AppState.tracker.host}")
        assertSame(activity, AppContext.activity)
        assertEquals(steps, seen)
        assertNotNull(AppState.tracker.host)
        assertTrue(PushTokenManager.instance.getToken().isNotEmpty())

        var reply: Int? = null
        EventDispatcher2.postRequest(ActionType.SIGN_OUT.ordinal, null) { code: Int, _: String, _: Any? -> reply = code }
        TestApp.settle()
        println("SDK start: a sign-out request after the start is answered $reply")
        assertEquals(1, reply)
    }
}
