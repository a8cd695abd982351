/*
 * Tests BillingManager's fallbacks. A first connection refused with SERVICE_UNAVAILABLE is
 * retried, product details come back as SkuDetails when product details are not supported, and a
 * purchase flow that gets no answer replies 1 TIMEOUT. Static flags on BillingClient choose each
 * case before its step runs.
 */
package com.dalvetec

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingFallbackTest {
    @Test
    fun failedConnectionRetriesOlderStoreGetsSkuDetailsAndUnansweredFlowTimesOut() {
        BillingClient.standInSetupResponse = BillingResponseCode.SERVICE_UNAVAILABLE
        TestApp.start()
        val bm = BillingManager(PurchaseRepository(SettingsStore(mapOf("gem" to 1)))).apply { connect() }
        TestApp.settle()
        // RETRY_COUNT stays inactive while setup fails. Once the response is OK, five settled
        // seconds let the retry connect.
        assertFalse(TestApp.bus.isActive(ActionType.RETRY_COUNT.ordinal))
        BillingClient.standInSetupResponse = BillingResponseCode.OK
        TestApp.settle(5)
        assertTrue(TestApp.bus.isActive(ActionType.RETRY_COUNT.ordinal))

        BillingClient.standInProductDetailsSupported = false
        var details: Map<String, ShareRequest>? = null
        bm.queryProductDetails(listOf("gem"), TestApp.bus.addListener { _, v: Map<String, ShareRequest>, _ -> details = v })
        TestApp.settle()
        assertTrue(details!!["gem"]!!.rawDetails() is SkuDetails)

        BillingClient.standInFlowAnswers = false
        // Binds a game handler that serves PURCHASE_FLOW requests by launching the flow for the
        // given product.
        TestApp.bus.bindHandler("game", RequestQueue(ActionType.PURCHASE_FLOW.ordinal) { _, sku: ShareRequest, _ ->
            bm.launchPurchaseFlow(sku, null)
        })
        var reply = ""
        EventDispatcher2.postRequest(ActionType.PURCHASE_FLOW.ordinal, details!!["gem"]) { s: Int, kind: String, _: Any? -> reply = "$s $kind" }
        TestApp.settle()
        assertEquals("", reply)
        // No reply has come after the first settle; ten more seconds lead to the reply 1 TIMEOUT.
        TestApp.settle(10)
        assertEquals("1 TIMEOUT", reply)
    }
}
