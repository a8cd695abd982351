/*
 * Robolectric tests for BillingManager and PurchaseRepository. They cover product detail queries,
 * purchase flows on an unpaid and a paid store, acknowledging and consuming paid purchases,
 * owned-product and history posts, and the manage-subscription link. record subscribes to
 * OWNED_PRODUCTS and PURCHASES_UPDATED and collects every post. view turns each PurchasesUpdate
 * into its ticket and product keys, so whole sequences can be compared in one assertion. The After
 * hook clears BillingClient's paid flag so one test's paid store does not carry into the next.
 */
package com.dalvetec

import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val products = SettingsStore(mapOf("sub" to 0, "sub2" to 0, "gem" to 1))

    /**
     * Registers a listener, passes its id to call and returns what the listener got after settle,
     * or null when nothing was posted.
     */
    private fun <T : Any> valueOn(call: (Int) -> Unit): T? {
        var got: T? = null
        call(TestApp.bus.addListener { _, v: T, _ -> got = v })
        TestApp.settle()
        return got
    }

    private fun record() = mutableListOf<Pair<Int, Any?>>().also { seen ->
        TestApp.bus.subscribeAll(object : ActionDispatcher<Any?> {
            override fun readIds() = intArrayOf(ActionType.OWNED_PRODUCTS.ordinal, ActionType.PURCHASES_UPDATED.ordinal)
            override fun dispatch(targetId: Int, data: Any?, wrapper: Wrapper) {
                seen += targetId to data
            }
        })
    }

    /** Each posted value, a purchase list as its ticket and product ids. */
    private fun List<Pair<Int, Any?>>.view() = map { (id, v) ->
        id to ((v as? PurchaseRepository.PurchasesUpdate)?.let { it.ticket to it.list.map { j -> j.key() } } ?: v)
    }

    @After
    fun unpaid() {
        BillingClient.standInPaid = false
    }

    @Test
    fun productsAreListedAndAnUnpaidStoreRefusesPurchases() {
        val activity = TestApp.start().get()
        val bm = BillingManager(PurchaseRepository(products)).apply { connect() }
        TestApp.settle()
        val details = valueOn<Map<String, ShareRequest>> { bm.queryProductDetails(listOf("sub", "gem"), it) }!!
        assertEquals(setOf("sub", "gem"), details.keys)
        assertEquals("gem", details["gem"]!!.productId())

        // Nothing in the SDK serves PURCHASE_FLOW requests: the game's request is served here by launchPurchaseFlow.
        TestApp.bus.bindHandler("game", RequestQueue(ActionType.PURCHASE_FLOW.ordinal) { _, sku: ShareRequest, _ ->
            bm.launchPurchaseFlow(sku, null)
        })
        var reply = ""
        EventDispatcher2.postRequest(ActionType.PURCHASE_FLOW.ordinal, details["gem"]) { s: Int, kind: String, _: Any? -> reply = "$s $kind" }
        TestApp.settle()
        // The unpaid store is expected to answer the game's request with 0 USER_CANCELED.
        assertEquals("0 USER_CANCELED", reply)

        val seen = record()
        // queryPurchases(77) is expected to post the owned set and then PURCHASES_UPDATED with
        // ticket 77, both empty here.
        bm.queryPurchases(77)
        TestApp.settle()
        // Only the first two count: a manager left on the bus by the other test may add its history after these
        assertEquals(listOf(ActionType.OWNED_PRODUCTS.ordinal to emptySet<String>(),
            ActionType.PURCHASES_UPDATED.ordinal to (77 to emptyList<String>())), seen.view().take(2))

        bm.openManageSubscription("sub")
        // The store address is a hidden string (""): only the package name and the product id remain.
        assertEquals(activity.packageName + "sub", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun paidPurchasesAreAcknowledgedOrConsumedThenOwnedAndFoundInHistory() {
        TestApp.start()
        val bm = BillingManager(PurchaseRepository(products)).apply { connect() }
        TestApp.settle()
        val details = valueOn<Map<String, ShareRequest>> { bm.queryProductDetails(listOf("sub", "sub2", "gem"), it) }!!
        val seen = record()
        BillingClient.standInPaid = true
        // Clears the record, launches the flow with "p" and expects exactly one PURCHASES_UPDATED
        // carrying PURCHASE_FLOW's ordinal as ticket and the one sku. It returns that purchase as
        // a PurchaseConsumer so the caller can complete it.
        fun buy(sku: String): PurchaseConsumer {
            seen.clear()
            bm.launchPurchaseFlow(details[sku]!!, "p")
            TestApp.settle()
            assertEquals(listOf(ActionType.PURCHASES_UPDATED.ordinal to (ActionType.PURCHASE_FLOW.ordinal to listOf(sku))), seen.view())
            return (seen[0].second as PurchaseRepository.PurchasesUpdate).list[0] as PurchaseConsumer
        }
        buy("sub").run { update("k", 2, true, "v"); complete(true) } // checked: stored and acknowledged
        buy("gem").complete(false) // not checked: consumed
        // sub2 is bought but left uncompleted.
        buy("sub2")
        TestApp.settle()
        // update stored "v" under the key KeyEncoder makes from "k" and the product id.
        assertEquals("v", AppPrefs.getInstance().getString(KeyEncoder.encode("k", "sub")))

        seen.clear()
        bm.queryPurchases(77)
        TestApp.settle()
        bm.queryPurchases(78)
        TestApp.settle()
        // Both product types are hidden strings (""), so each type's query returns every purchase.
        val owned = listOf("sub", "sub2", "sub", "sub2")
        val updated = ActionType.PURCHASES_UPDATED.ordinal
        // Only sub, which was acknowledged, is owned, and each query's update carries its own
        // ticket. Between the two queries the uncompleted sub2 is posted twice with a null ticket.
        assertEquals(listOf(ActionType.OWNED_PRODUCTS.ordinal to setOf("sub"), updated to (77 to owned),
            updated to (null to listOf("sub2")), updated to (null to listOf("sub2")), updated to (78 to owned)), seen.view())
    }
}
