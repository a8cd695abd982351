/*
 * Robolectric tests that launch the app's Activity through TestApp and check what the SDK entry
 * points report. They cover device and app facts, codec helpers, a value stored and read back by
 * two routes, the union-id calls, several requests answered through a shared reply recorder, and
 * whether Initializer.init changes which bus events are active. Answers posted to the background
 * executor or the main looper arrive only after TestApp.settle has run both queues, so assertions
 * on them come after a settle.
 */
package com.dalvetec

import android.os.Build
import com.l.SdkApi
import com.zenbevio.sp.Initializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SdkFactsTest {
    /**
     * Collects each reply as [code, message, data] in arrival order; JUnit makes a new instance
     * per test, so it starts empty each time.
     */
    private val replies = mutableListOf<List<Any?>>()
    private fun <T> reply(code: Int, msg: String, data: T?) { replies += listOf(code, msg, data) }

    @Test
    fun deviceAndAppFacts() {
        val app = TestApp.start().get()
        // Gives the package known version values so that getAppVersion can be checked: "2.5" and
        // 42 come back as "2.5.42".
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.5"; longVersionCode = 42
        }
        SdkContext.config = AppConfig("id", "key", "android", "1.0.0", "pkg")
        ShadowBuild.setManufacturer("acme"); ShadowBuild.setModel("X1")
        val id = SdkApi.getDeviceId()
        // The device id's store key is a hidden string ("").
        assertEquals(listOf(id, id), listOf(SdkApi.getDeviceId(), KeyValueStore.getString("")))
        assertEquals("2.5.42", SdkApi.getAppVersion())
        assertEquals("1.0.0", SdkApi.getSdkVersion())
        assertEquals(SdkInfo("id", "key", "android", "1.0.0", "pkg"), SdkApi.getSdkInfo())
        // The manufacturer "acme" comes back capitalised and ahead of the model.
        assertEquals("Acme X1", DeviceInfo.getDeviceModel())
        assertEquals(0x352441c2L, CodecUtils.crc32("abc"))
        assertEquals("abc", String(CodecUtils.decodeBase64(CodecUtils.encodeBase64("abc".toByteArray()))!!))
        assertEquals("secret", CodecUtils.decrypt(CodecUtils.encrypt("secret")!!))
    }

    @Test
    fun storedValueComesBack() {
        TestApp.start()
        SdkApi.logMessagePair("level", "12")
        TestApp.settle()
        // The prefs' file name is a hidden string ("").
        assertEquals(listOf("12", "12"), listOf(SdkApi.getUserToken("level"), AppPrefs("").getString("level")))
    }

    @Test
    fun unionIdCallsAnswerUnavailable() {
        TestApp.start()
        val before = SdkApi.getSdkType()
        SdkApi.bindUnionId("u1", ::reply)
        SdkApi.loginWithDefaultTag("u2", ::reply)
        SdkApi.loginWithDefaultTagAlt("u3", ::reply)
        SdkApi.requestUnionId(::reply)
        TestApp.settle()
        val no = "UNAVAILABLE"
        // Replies arrive in call order, each with code 0, "UNAVAILABLE" and the id passed in;
        // requestUnionId takes no id, so its data is null.
        assertEquals(listOf(listOf(0, no, "u1"), listOf(0, no, "u2"), listOf(0, no, "u3"), listOf(0, no, null)), replies)
        assertEquals(before + 4, SdkApi.getSdkType())
    }

    @Test
    fun otherRequestsReachTheirStagesOrNoHandler() {
        TestApp.start()
        SdkApi.login { _, _, _ -> }
        TestApp.settle()
        SdkApi.queryData("facebook", ::reply)
        // settle(5) also moves the main looper five seconds ahead, so main-looper posts delayed by
        // up to that much run before the tags are read.
        TestApp.settle(5)
        val linked = SdkApi.getUserTags()
        SdkApi.queryStatus("facebook", ::reply)
        TestApp.settle(5)
        SdkApi.requestLoginStatus(::reply)
        SdkApi.queryReward("gold", ::reply)
        TestApp.settle()
        assertEquals(listOf("facebook"), linked)
        // The provider id that unlink hands Firebase is a hidden string (""), so the unlink fails.
        val ok = listOf(1, "SUCCESS", null)
        assertEquals(listOf(ok, listOf(0, "FAILED", null), ok, listOf(0, "-1", null)), replies)
    }

    @Test
    fun initializerDoesNothing() {
        val app = TestApp.start().get()
        val active = { ActionType.entries.filter { TestApp.bus.isActive(it.ordinal) } }
        val before = active()
        Initializer.init(app)
        TestApp.settle()
        assertEquals(before, active())
        assertFalse(app.isFinishing)
    }
}
