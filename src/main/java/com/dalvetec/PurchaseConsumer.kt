/*
 * Finishes a Play Billing purchase as a sync job and builds the request data that describes it.
 * The base job class supplies the flow, while this subclass derives its session name, token, cache
 * key, endpoint and key prefix from the purchase and a TokenParts value. When the job finishes,
 * onFinish either acknowledges or consumes the purchase through the BillingClient. The companion
 * callbacks report any non-zero billing response code to ErrorReporter. buildParams merges
 * purchase fields, session and tracker data, and values taken from TokenParts or from a stored
 * SettingsStore pair into one map.
 */
package com.dalvetec

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

class PurchaseConsumer(
    client: BillingClient,
    purchase: Purchase,
    details: TokenParts
) : AbstractSyncJob(useSuffix = false) {

    private val client:   BillingClient  = client
    val purchase: Purchase        = purchase
    private val details:  TokenParts      = details

    /**
     * Takes the purchase's first product ID, which buildParams also uses as the key for loading
     * the stored pair.
     */
    override val sessionName: String get() = purchase.products[0]

    override val token: String get() = purchase.orderId

    override val cacheKey: String? get() = details.first

    /**
     * Picks the first usable source in order: the first two characters of details.first when it is
     * longer than two characters, then a non-empty details.fourth, then the event bus's current
     * session, then the host alias. For example, a first value of "abcd" gives "ab", while "ab"
     * (length 2) falls through to the next source.
     */
    override val endpoint: String
        get() {
            val first = details.first
            if (first != null && first.length > 2) return first.substring(0, 2)
            val third = details.fourth
            if (third != null && third.isNotEmpty()) return details.fourth
            return AppContainer.eventBus.currentSession() ?: AppContainer.host.alias
        }

    override val keyPrefix: String?
        get() {
            // Yields a prefix only for a finished job whose purchase time is positive; an
            // unfinished job or a zero or negative time gives null.
            if (!isDone()) return null
            val time = purchase.purchaseTime
            return if (time > 0L) time.toString() else null
        }

    /**
     * Both billing calls are asynchronous, so onFinish returns before they complete, and their
     * outcome is seen only through the companion callbacks.
     */
    override fun onFinish() {
        val value = state.value
        // in states 2 and 3 the purchase is acknowledged, otherwise it is consumed
        if (value == 2 || value == 3) {
            val acknowledgeListener = AcknowledgePurchaseResponseListener { result ->
                onAcknowledged(this, result)
            }

            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            client.acknowledgePurchase(params, acknowledgeListener)
        } else {
            val listener = ConsumeResponseListener { result, token ->
                onConsumed(result, token)
            }

            val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            client.consumeAsync(params, listener)
        }
    }

    override fun buildParams(json: SettingsStore): Map<String, Any?> {
        val sessionId = AppContainer.eventBus.sessionKey()
        val orderId = purchase.orderId
        val hostName = AppContainer.tracker.key
        // Joins the event bus session key, the order ID and the tracker key with commas, e.g.
        // "s1,o2,k3".
        val composite = ParamValue("$sessionId,$orderId,$hostName")

        val sessionKey = sessionName
        // Null when nothing is stored under this product key; the fallbacks below then yield an
        // empty string.
        val stored = json.loadPair(sessionKey)

        // fallback chain: TokenParts.second → stored.first → ""
        val secondVal = details.second
        val freeVal = if (secondVal != null && secondVal.isNotEmpty()) {
            details.second
        } else if (stored != null) {
            stored.first ?: ""
        } else {
            ""
        }

        // Same fallback as freeVal, but reads details.third and then the stored pair's second
        // value.
        val thirdVal = details.third
        val jjensVal = if (thirdVal != null && thirdVal.isNotEmpty()) {
            details.third
        } else if (stored != null) {
            stored.second ?: ""
        } else {
            ""
        }

        // The map is built mutable so that the also block can add one more entry after
        // construction.
        val packageName = AppContext.activity.packageName
        return mutableMapOf<String, Any?>(
            decode(byteArrayOf(), byteArrayOf(0x03.toByte())) to purchase.purchaseToken,
            decode(byteArrayOf(), byteArrayOf())                 to purchase.signature,
            decode(byteArrayOf(), byteArrayOf())                  to sessionKey,
            decode(byteArrayOf(), byteArrayOf())                to composite,
            decode(byteArrayOf(), byteArrayOf())                  to freeVal,
            decode(byteArrayOf(), byteArrayOf())                to jjensVal,
            decode(byteArrayOf(), byteArrayOf())                to packageName
        ).also { params ->
            val cached = details.first
            // A non-empty details.first is sent under this key; otherwise a fixed value is put
            // under the same key.
            if (!cached.isNullOrEmpty()) {
                params[decode(byteArrayOf(), byteArrayOf())] = details.first
            } else {
                params[decode(byteArrayOf(), byteArrayOf())] = decode(byteArrayOf(), byteArrayOf())
            }
        }
    }



    companion object {

        /**
         * Only response code 0 counts as success; any other code is wrapped in a TaggedException
         * with the code, the debug message and the consumer's details.first, then reported once
         * without retry.
         */
        fun onAcknowledged(consumer: PurchaseConsumer, billingResult: BillingResult) {
            if (billingResult.responseCode != 0) {
                val e = TaggedException(
                    decode(byteArrayOf(), byteArrayOf()),
                    decode(byteArrayOf(), byteArrayOf()) +
                    "${billingResult.responseCode}" +
                    decode(byteArrayOf(), byteArrayOf()) +
                    billingResult.debugMessage +
                    decode(byteArrayOf(), byteArrayOf()) +
                    consumer.details.first
                )
                ErrorReporter.report(e)
            }
        }

        /**
         * Works like onAcknowledged but without the TokenParts data; the purchase token from the
         * listener goes unused.
         */
        fun onConsumed(billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode != 0) {
                val e = TaggedException(
                    decode(byteArrayOf(), byteArrayOf()),
                    decode(byteArrayOf(), byteArrayOf()) +
                    "${billingResult.responseCode}" +
                    decode(byteArrayOf(), byteArrayOf()) +
                    billingResult.debugMessage
                )
                ErrorReporter.report(e)
            }
        }
    }
}
