/*
 * Robolectric tests for app services reached through SdkApi, EventDispatcher2, AdvertisingUtils
 * and Common: store review, in-app update flows, analytics events, Crashlytics reports, consent
 * and sharing. Results from activities started for a result are fed back with the Robolectric
 * shadow's receiveResult, which goes through the activity's own result handling. Each step ends
 * with TestApp.settle so that posted work and callbacks have run before anything is checked. Some
 * tests set static flags on library classes before a step and clear them afterwards.
 */
package com.dalvetec

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.ump.ConsentInformation
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.l.SdkApi
import org.cocos2dx.javascript.common.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppServicesTest {
    @Test
    fun reviewOpensTheStorePageAndAnswersOnRateApp() {
        val activity = TestApp.start().get()
        var review: Int? = null
        var rate: Int? = null
        // Both callers are expected to get code 1: the review callback given to SdkApi and the
        // RATE_APP callback posted on the bus.
        SdkApi.requestReviewCallback { code, _, _ -> review = code }
        EventDispatcher2.postCallback(ActionType.RATE_APP.ordinal) { code: Int, _: String, _: Any? -> rate = code }
        TestApp.settle()
        // The remote switch and its expected value are both hidden (""): the store page is chosen.
        assertEquals(activity.packageName, shadowOf(activity).nextStartedActivity.data.toString())
        assertEquals(1 to 1, review to rate)
    }

    @Test
    fun updateFlowStartsOnlyWhenOfferedAndItsResultComesBack() {
        val shadow = shadowOf(TestApp.start().get())
        // With no update offered, requestUpdate(true) is expected to start no activity for a
        // result.
        AppUpdater().requestUpdate(true)
        TestApp.settle()
        assertNull(shadow.nextStartedActivityForResult)

        // offerUpdate makes the update manager report UPDATE_AVAILABLE, with 0 as its second
        // argument. requestUpdate(true) is then expected to start a flow with request code 6007.
        AppUpdateManager.offerUpdate(UpdateAvailability.UPDATE_AVAILABLE, 0)
        AppUpdater().requestUpdate(true)
        TestApp.settle()
        val flow = shadow.nextStartedActivityForResult
        assertEquals(6007, flow.requestCode)
        // A cancelled immediate update comes back through ActivityResultHook and starts again.
        shadow.receiveResult(flow.intent, Activity.RESULT_CANCELED, null)
        TestApp.settle()
        assertEquals(6007, shadow.nextStartedActivityForResult?.requestCode)
        // An immediate update left in progress resumes at the next check, as the restart flag is set.
        AppUpdateManager.offerUpdate(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, 0)
        AppUpdater().checkForUpdate()
        TestApp.settle()
        assertEquals(6007, shadow.nextStartedActivityForResult?.requestCode)

        // showUpdatePrompt(false, ...) is expected to show an alert dialog carrying the given
        // message.
        AdvertisingUtils.showUpdatePrompt(false, "Update ready")
        TestApp.settle()
        assertEquals("Update ready", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun analyticsErrorsAndConsentReachTheirServices() {
        val activity = TestApp.start().get()
        // The map's entries become event parameters. The integer 3 is read back with getDouble, so
        // the test expects numbers to be stored as doubles.
        SdkApi.trackEvent("level_up", mapOf("level" to 3, "hero" to "ann"))
        // pushRewardAdEvent is expected to log rv_succ, with the package name in tab_a and the
        // flag true as the string "1" in tab_b.
        Common.pushRewardAdEvent(true, "com.game")
        val events = FirebaseAnalytics.getInstance(activity).loggedEvents.takeLast(2)
        assertEquals(listOf("level_up", "rv_succ"), events.map { it.first })
        assertEquals(3.0 to "ann", events[0].second.getDouble("level") to events[0].second.getString("hero"))
        assertEquals("com.game" to "1", events[1].second.getString("tab_a") to events[1].second.getString("tab_b"))

        val crashes = FirebaseCrashlytics.getInstance()
        // Counts the exceptions recorded before these calls, so only the new ones are compared.
        val before = crashes.recordedExceptions.size
        Common.firebasePushError("boom")
        Common.firebasePushError("boom")
        Common.firebasePushError(Exception())
        Common.firebasePushError(Exception("bad"))
        // Four calls are expected to give two records: the repeated message boom is kept once, the
        // Exception with no message adds nothing, and bad is kept.
        assertEquals(listOf("boom", "bad"), crashes.recordedExceptions.drop(before).map { it.message })

        var consent: Boolean? = null
        ConsentManager.requestConsent { consent = it }
        TestApp.settle()
        // Consent is not required and no form is available: ads may load.
        assertEquals(true, consent)
        ConsentInformation.standInRequired = true
        // Counts the logged events before the second request, so exactly one new event can be
        // checked.
        val logged = FirebaseAnalytics.getInstance(activity).loggedEvents.size
        ConsentManager.requestConsent { consent = it }
        TestApp.settle()
        // The form was shown and consent obtained: ads may load, and the new consent is recorded.
        assertEquals(true, consent)
        assertEquals(logged + 1, FirebaseAnalytics.getInstance(activity).loggedEvents.size)
        ConsentInformation.standInRequired = false
    }

    @Test
    fun shareAnswersOnTheCallersCode() {
        val activity = TestApp.start().get()
        // The AuthCodeSender is an empty object, which compiles only because every member of the
        // interface has a default.
        val flow = PermissionFlow(object : AuthCodeSender {})
        val answers = mutableListOf<String>()
        // performRequest is expected to answer 1 after settle. startForResult answers only once
        // the share activity, started with request code 6003, returns RESULT_OK.
        flow.performRequest("https://game.test/invite", "mygame", TestApp.bus.addListener { _, v: Int, _ -> answers += "link $v" })
        flow.startForResult("https://game.test/invite", "Join me", TestApp.bus.addListener { _, v: Int, _ -> answers += "intent $v" })
        TestApp.settle()
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals(6003, share.requestCode)
        assertEquals(listOf("link 1"), answers)
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)
        TestApp.settle()
        assertEquals(listOf("link 1", "intent 1"), answers)
    }
}
