/*
 * Checks that pausing the activity makes ACTIVITY_PAUSED active on the bus. It also checks that an
 * activity result both makes ACTIVITY_RESULT active and reaches the listener that
 * ActivityResultHook was told to expect for that request code.
 */
package com.dalvetec

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun pauseAndResultsReachTheBusAndTheirWaiters() {
        val app = TestApp.start()
        app.pause()
        TestApp.settle()
        assertTrue(TestApp.bus.isActive(ActionType.ACTIVITY_PAUSED.ordinal))

        var waited: ActivityResultData? = null
        val listener = TestApp.bus.addListener { _, data: ActivityResultData, _ -> waited = data }
        // The listener is registered for request code 6005 before the result arrives. The code,
        // status and intent come back together as one ActivityResultData.
        ActivityResultHook.expect(6005, listener)
        val data = Intent("result")
        shadowOf(app.get()).callOnActivityResult(6005, Activity.RESULT_OK, data)
        TestApp.settle()
        assertTrue(TestApp.bus.isActive(ActionType.ACTIVITY_RESULT.ordinal))
        assertEquals(ActivityResultData(6005, Activity.RESULT_OK, data), waited)
    }
}
