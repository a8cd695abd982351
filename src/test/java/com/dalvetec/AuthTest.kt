/*
 * Robolectric tests for sign-in through SdkApi: anonymous and provider login, sign-out, linking,
 * confirming and unlinking a provider, and the error codes given without a session or with an
 * unknown mode. Before each test, startSignedOut starts the app and signs out. Every call then
 * goes through reply, which turns a callback into a (code, kind, value) triple. A signed-in user's
 * secretKey is compared with the FirebaseAuth uid.
 */
package com.dalvetec

import com.appsflyer.AppsFlyerLib
import com.google.firebase.auth.FirebaseAuth
import com.l.SdkApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /** Calls [call] with a callback, runs [seconds] ahead and gives what the callback got. */
    private fun <T> reply(seconds: Long = 0, call: ((Int, String, T?) -> Unit) -> Unit): Triple<Int, String, T?> {
        // If the callback has not fired by the end of the settled time, got!! throws
        // NullPointerException and the test fails instead of returning a partial result.
        var got: Triple<Int, String, T?>? = null
        call { code, kind, value -> got = Triple(code, kind, value) }
        TestApp.settle(seconds)
        return got!!
    }

    private fun Triple<Int, String, *>.codes() = first to second
    private fun login() = reply<ClientInfo> { SdkApi.login(it) }.third!!
    /**
     * Passes the mode to SdkApi.queryData and keeps only code and kind. A nonzero seconds lets the
     * call run that far ahead before the answer is read.
     */
    private fun connect(mode: String, seconds: Long = 0) = reply<Any?>(seconds) { SdkApi.queryData(mode, it) }.codes()

    @Before
    fun startSignedOut() {
        TestApp.start()
        // Signing out is expected to answer 1 whether or not a user was signed in, so every test
        // starts with no user.
        assertEquals(1, reply<Any?> { SdkApi.requestLoginStatus(it) }.first)
    }

    @Test
    fun signInStoresTheSessionTellsAnalyticsAndAnswersTheUser() {
        val events = AppsFlyerLib.loggedEvents.size
        val (code, _, user) = reply<ClientInfo> { SdkApi.login(it) }
        assertEquals(1, code)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, user!!.secretKey)
        // The login logs one AppsFlyer event. The facebook customLogin that follows answers with
        // the same user and logs none, so the count stays at events + 1.
        assertEquals(events + 1, AppsFlyerLib.loggedEvents.size)
        assertTrue(KeyValueStore.getBool(Keys.signedInKey(user.secretKey)))
        assertEquals(Triple(1, "SUCCESS", user), reply<ClientInfo> { SdkApi.customLogin("facebook", it) })
        assertEquals(events + 1, AppsFlyerLib.loggedEvents.size)
    }

    @Test
    fun signOutReleasesTheUserAndResetsTheSession() {
        val user = login()
        assertEquals(1, reply<Any?> { SdkApi.requestLoginStatus(it) }.first)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(AppContainer.eventBus.hasUserId())
        assertNotEquals(user.secretKey, login().secretKey)
    }

    @Test
    fun linkConfirmAndUnlinkAnswerWithTheirCodes() {
        val first = login()
        assertEquals(1 to "SUCCESS", connect("facebook"))
        assertEquals(listOf("facebook"), SdkApi.getUserTags())
        // Signs out and in again as a new user. That user gets ALREADY_LINKED because the first
        // user holds facebook, and requestBooleanFlag(true) then answers with the first user.
        startSignedOut(); login()
        assertEquals(2 to "ALREADY_LINKED", connect("facebook"))
        assertEquals(Triple(1, "SUCCESS", first), reply<ClientInfo> { SdkApi.requestBooleanFlag(true, it) })
        // The Firebase provider id to unlink is a hidden string (""), so no linked provider matches it.
        assertEquals(0 to "FAILED", reply<Any?> { SdkApi.queryStatus("facebook", it) }.codes())
        startSignedOut()
        val third = login()
        assertEquals(2 to "ALREADY_LINKED", connect("facebook"))
        // requestBooleanFlag(false) answers SUCCESS yet keeps the third user signed in.
        assertEquals(1 to "SUCCESS", reply<ClientInfo> { SdkApi.requestBooleanFlag(false, it) }.codes())
        assertEquals(third.secretKey, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun providerRequestsWithoutSessionOrModeAnswerTheirErrors() {
        // The unavailable case is given three seconds before its answer is read.
        assertEquals(0 to "UNAVAILABLE", connect("facebook", seconds = 3))
        assertEquals(0 to "INVALID_MODE", connect("nope"))
        assertEquals(0 to "UNAVAILABLE", reply<Any?> { SdkApi.queryStatus("facebook", it) }.codes())
        assertEquals(0 to "FAILED", reply<ClientInfo> { SdkApi.requestBooleanFlag(true, it) }.codes())
    }
}
