/*
 * Runs in-app billing on top of a Play Billing client: it connects and reconnects, reads owned
 * purchases and purchase history, loads product prices, launches purchase flows and opens the
 * subscription management page. Results go out through EventDispatcher2 as values or events keyed
 * by integer ids, which are either ActionType ordinals or callback ids from eventBus.postCallback.
 * connect must run first, because billingClient stays null until then and several paths
 * dereference it with !!. Queries send one async request per product type and merge the replies in
 * a counted callback that posts the combined result once it sees EventBus.ID_NONE. Each launched
 * flow queues a CancelToken that the purchase listener and a 10-second timer race to claim, so
 * only one of them reports back to the flow.
 */
package com.dalvetec

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.safedk.android.utils.Logger
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic
import kotlin.time.Duration.Companion.seconds

/**
 * The repository supplies the product type of a sku through settings.productTypeOf, and splits
 * requested ids into two lists through remove.
 */
class BillingManager(val repository: PurchaseRepository) {
    init {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Null until connect runs, and replaced each time connect is called again.
     */
    private var billingClient: BillingClient? = null
    /**
     * FIFO of tokens for launched flows: launchPurchaseFlow appends, the purchase listener takes
     * the oldest, and the timeout removes its own token.
     */
    private val pendingPurchases = mutableListOf<CancelToken>()
    /**
     * Set once by the first completed queryPurchases on this instance and never reset, so
     * OWNED_PRODUCTS is posted at most once per manager.
     */
    private val resultSent = atomic(false)

    fun providerName(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * First registers queryPurchaseHistory on the event bus through a PairDispatcher built from
     * the OWNED_PRODUCTS and HISTORY_GATE ordinals; its owned parameter has the same shape as the
     * set queryPurchases posts under OWNED_PRODUCTS. Then it builds the client with a purchase
     * listener and starts connecting.
     */
    fun connect() {
        EventDispatcher2.eventBus.postPairs(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            PairDispatcher(
                ActionType.OWNED_PRODUCTS.ordinal,
                this::queryPurchaseHistory,
            ).dispatchPending(ActionType.HISTORY_GATE.ordinal)
        )

        billingClient = BillingClient.newBuilder(AppContext.activity)
            .setListener { result, purchases ->
                StringDecoder.decode(byteArrayOf(115, 51), byteArrayOf(3))
                // Takes the oldest waiting flow token. The compareAndSet hands over the ticket
                // only if the timeout has not claimed it yet, so the flow gets a single answer;
                // otherwise cb stays null.
                val dt = pendingPurchases.removeFirstOrNull()
                val cb = if (dt != null && dt.cancelled.compareAndSet(false, true)) {
                    dt.ticket
                } else {
                    null
                }

                Napier.d {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + result +
                        StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)) + purchases
                }
                // OK posts the purchases and returns. Every other code is mapped onto
                // BillingErrorCode: SERVICE_TIMEOUT and SERVICE_UNAVAILABLE both become
                // SERVICE_UNAVAILABLE, FEATURE_NOT_SUPPORTED becomes BILLING_UNAVAILABLE, and
                // unlisted codes such as SERVICE_DISCONNECTED become ERROR.
                val outcome = when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        val list = purchases?.map { PurchaseConsumer(billingClient!!, it, TokenParts(it.accountIdentifiers?.obfuscatedProfileId)) } ?: emptyList()
                        // The ticket may be null, so the update can be posted without any flow to
                        // attach it to.
                        EventDispatcher2.postValue(
                            ActionType.PURCHASES_UPDATED.ordinal,
                            PurchaseRepository.PurchasesUpdate(cb, list),
                            true
                        )
                        return@setListener
                    }

                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> BillingErrorCode.SERVICE_UNAVAILABLE
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingErrorCode.BILLING_UNAVAILABLE
                    BillingClient.BillingResponseCode.USER_CANCELED -> BillingErrorCode.USER_CANCELED
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> BillingErrorCode.SERVICE_UNAVAILABLE
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> BillingErrorCode.BILLING_UNAVAILABLE
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> BillingErrorCode.ITEM_UNAVAILABLE
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> BillingErrorCode.DEVELOPER_ERROR
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> BillingErrorCode.ITEM_ALREADY_OWNED
                    else -> BillingErrorCode.ERROR
                }

                // A failure is reported and sent to the flow only when a ticket was claimed. With
                // no waiting flow, the error outcome is dropped. The second event argument here is
                // 0, while the timeout path uses 1.
                if (cb != null) {
                    ErrorReporter.report(
                        BillingException(
                            StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)),
                            ErrorCodeNames.describe(outcome)
                        )
                    )
                    EventDispatcher2.postEvent(cb, 0, outcome.ordinal)
                }
            }
            .enablePendingPurchases()
            .build()

        // Inside the object, this is the listener itself, so every retry reuses the same listener.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // The billing status is 0 after a disconnect and 1 after a successful setup.
                AppState.current.updateBillingStatus { 0 }
                // Reconnects after 5 seconds. There is no retry limit, so repeated disconnects
                // keep scheduling new attempts.
                TaskRunner.postDelayedToMain(5.seconds) {
                    billingClient!!.startConnection(this)
                }
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf(3))
                // Only the three transient codes retry. Any other failure is reported once, with
                // no retry, and the billing status is left unchanged.
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                        // Retry the connection with this same listener
                        TaskRunner.postDelayedToMain(5.seconds) {
                            billingClient!!.startConnection(this)
                        }
                    BillingClient.BillingResponseCode.OK ->
                        AppState.current.updateBillingStatus { 1 }
                    else -> {
                        val detail = StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)) + result.responseCode
                        ErrorReporter.report(BillingException(detail))
                    }
                }
            }
        })
    }

    /**
     * Sends one history query per entry in the type list, and each reply is handled on its own
     * with the same owned set, so one call can post up to two updates. If billingClient is null,
     * nothing is sent.
     */
    private fun queryPurchaseHistory(cb: Int, owned: Set<String>, sync: Wrapper?) {
        Napier.i { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + owned }
        listOf(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))
        ).forEach { type ->
            billingClient?.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
            ) { r, l ->
                onPurchaseHistoryResult(owned, r, l)
            }
        }
    }

    /**
     * r is the id that receives the merged purchase list. Two parts are expected, one per product
     * type, and each part is answered through onPurchasesResult posting to cb.
     */
    fun queryPurchases(r: Int) {
        val skuTypes = listOf(0, 1)
        val mList = ArrayList<PurchaseItem>()
        // The callback adds each non-null part to mList and treats an id of EventBus.ID_NONE as
        // the signal to publish the merged result.
        val cb = EventDispatcher2.eventBus.postCallback(skuTypes.size) { id: Int, data: List<PurchaseConsumer>?, _: Wrapper? ->
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            if (data != null) {
                mList.addAll(data)
            }
            if (id == EventBus.ID_NONE) {
                // Owned products are published only once per manager
                if (resultSent.compareAndSet(false, true)) {
                    // Only acknowledged purchases count as owned. The LinkedHashSet drops
                    // duplicate keys and keeps first-seen order.
                    val ownedProducts = LinkedHashSet<String>()
                    mList.forEach { purchase ->
                        StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))
                        if ((purchase as PurchaseConsumer).purchase.isAcknowledged) {
                            ownedProducts.add(purchase.key())
                        }
                    }
                    // On the first completed call, OWNED_PRODUCTS is posted before
                    // PURCHASES_UPDATED.
                    EventDispatcher2.postValue(ActionType.OWNED_PRODUCTS.ordinal, ownedProducts)
                }
                EventDispatcher2.postValue(
                    ActionType.PURCHASES_UPDATED.ordinal,
                    PurchaseRepository.PurchasesUpdate(r, mList)
                )
            }
        }
        // Index 1 and index 0 each pick their own product type string for the query.
        skuTypes.forEach { type ->
            val productType = if (type == 1) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            } else {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }
            // The query runs inside AppUtils.runSafely keyed by cb. If billingClient is null, no
            // request is sent and that part gets no reply from the client.
            AppUtils.runSafely(cb) {
                billingClient?.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(productType).build()
                ) { result, purchases ->
                    onPurchasesResult(cb, result, purchases)
                }
            }
        }
    }

    /**
     * A non-OK reply is reported and posts nothing. Each record counts by its first product only
     * and is skipped if it has no product, an unknown type, or type 1. Records whose sku is not in
     * owned become pending purchases. For example, a record for sku "a" with purchaseTime 0 and an
     * owned set without "a" yields a PendingPurchase stamped with the current time.
     */
    private fun onPurchaseHistoryResult(
        owned: Set<String>,
        billingResult: BillingResult,
        purchaseHistoryRecordList: List<PurchaseHistoryRecord>?
    ) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val codec = StringDecoder.codec
        codec.decode(byteArrayOf(), byteArrayOf(3))
        codec.decode(byteArrayOf(), byteArrayOf())
        val respCode = billingResult.responseCode
        if (respCode != BillingClient.BillingResponseCode.OK) {
            val msg = codec.decode(byteArrayOf(), byteArrayOf()) + respCode
            ErrorReporter.report(Exception(msg))
            return
        }
        val pending = mutableListOf<PendingPurchase>()
        purchaseHistoryRecordList?.forEach { record ->
            val sku = record.products.getOrNull(0) ?: return@forEach
            val type = repository.settings.productTypeOf(sku)
            if (type == null || type == 1) {
                return@forEach
            }
            Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + record.originalJson }
            if (!owned.contains(sku)) {
                val ts = record.purchaseTime.takeIf { it > 0 } ?: System.currentTimeMillis()
                pending.add(PendingPurchase(sku, record.purchaseToken, record.signature, ts))
            }
        }
        if (pending.isNotEmpty()) {
            // Sent without a ticket because it is not tied to a launched flow, and only when at
            // least one record qualified.
            EventDispatcher2.postValue(ActionType.PURCHASES_UPDATED.ordinal, PurchaseRepository.PurchasesUpdate(null, pending))
        }
    }

    /**
     * Posts the wrapped list, or null on failure, to the join callback r. The callback skips null
     * data, so a failed type leaves only the other type's purchases in the merged list.
     */
    private fun onPurchasesResult(r: Int, billingResult: BillingResult, purchases: List<Purchase>) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val codec = StringDecoder.codec
        codec.decode(byteArrayOf(), byteArrayOf(3))
        codec.decode(byteArrayOf(), byteArrayOf())
        val code = billingResult.responseCode
        Napier.i {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)) + purchases.size
        }
        if (code == BillingClient.BillingResponseCode.OK) {
            val list = purchases.map { PurchaseConsumer(billingClient!!, it, TokenParts(it.accountIdentifiers?.obfuscatedProfileId)) }
            EventDispatcher2.postValue(r, list, true)
        } else {
            val msg = codec.decode(byteArrayOf(), byteArrayOf()) + code
            ErrorReporter.report(Exception(msg))
            EventDispatcher2.postValue(r, null, true)
        }
    }

    /**
     * The first list from repository.remove becomes part 0 and the second becomes part 1. A type
     * with no ids adds no part, so the callback expects only as many replies as there are
     * non-empty lists.
     */
    fun queryProductDetails(skus: List<String>, r: Int) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + skus }
        val idsByType = repository.remove(skus)
        val subsIds = idsByType.first
        val inAppIds = idsByType.second
        val skuTypes = mutableSetOf<Int>()
        if (subsIds.isNotEmpty()) {
            skuTypes.add(0)
        }
        if (inAppIds.isNotEmpty()) {
            skuTypes.add(1)
        }
        // Collects the maps from every part, and a product id seen twice keeps the later entry.
        val result = mutableMapOf<String, ShareRequest>()

        val cb = EventDispatcher2.eventBus.postCallback(skuTypes.size) { id: Int, data: Map<String, ShareRequest>?, _: Wrapper? ->
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            if (data != null) {
                result.putAll(data)
            }
            if (id == EventBus.ID_NONE) {
                Napier.i { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + result }
                EventDispatcher2.postValue(r, result)
            }
        }

        // Each part builds its product list only from the ids of its own list.
        skuTypes.forEach { code ->
            AppUtils.runSafely(cb) {
                val params = QueryProductDetailsParams.newBuilder()
                if (code == 0) {
                    params.setProductList(
                        subsIds.map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                .setProductType(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)))
                                .build()
                        })
                } else {
                    params.setProductList(
                        inAppIds.map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                .setProductType(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)))
                                .build()
                        })
                }
                // Throws if connect never ran; the throw happens inside runSafely keyed by cb.
                billingClient!!.queryProductDetailsAsync(params.build()) { billingResult, details ->
                    onProductDetailsResult(code, subsIds, inAppIds, cb, billingResult, details)
                }
            }
        }
    }

    /**
     * Uses the older SKU details query for one type and replies to the same id r, so the part is
     * still answered exactly once.
     */
    private fun querySkuDetails(code: Int, skus: List<String>, r: Int) {
        AppUtils.runSafely(r) {
            val builder = SkuDetailsParams.newBuilder()
            if (code == 0) {
                builder.setType(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))).setSkusList(skus)
            } else {
                builder.setType(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))).setSkusList(skus)
            }
            billingClient!!.querySkuDetailsAsync(builder.build()) { billingResult, details ->
                onSkuDetailsResult(r, billingResult, details)
            }
        }
    }

    /**
     * On OK with details, builds a map of product id to ShareRequest and omits products whose type
     * matches neither branch. Prices go through NumberFormatter.format on the micros value.
     */
    private fun onProductDetailsResult(
        code: Int,
        subsIds: List<String>,
        inAppIds: List<String>,
        r: Int,
        billingResult: BillingResult,
        details: List<ProductDetails>
    ) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val codec = StringDecoder.codec
        codec.decode(byteArrayOf(), byteArrayOf(3))
        codec.decode(byteArrayOf(), byteArrayOf())
        codec.decode(byteArrayOf(), byteArrayOf())
        codec.decode(byteArrayOf(), byteArrayOf())
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && details.isNotEmpty()) {
            val result = mutableMapOf<String, ShareRequest>()
            details.forEach { detail ->
                when (detail.productType) {
                    codec.decode(byteArrayOf(), byteArrayOf(3)) -> {
                        // The !! assumes every product of this type carries a one-time offer.
                        val offer = detail.oneTimePurchaseOfferDetails!!
                        result[detail.productId] = ShareRequest(
                            detail.productId,
                            detail.name,
                            offer.formattedPrice,
                            NumberFormatter.format(offer.priceAmountMicros),
                            offer.priceCurrencyCode,
                            detail
                        )
                    }

                    codec.decode(byteArrayOf(), byteArrayOf(3)) -> {
                        // Uses the last pricing phase of the last offer. For two offers where the
                        // second has phases [free trial, monthly], the monthly phase of the second
                        // offer is taken. A product with no offers or no phases is omitted.
                        val offers = detail.subscriptionOfferDetails ?: return@forEach
                        val phases = offers.lastOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull() ?: return@forEach
                        result[detail.productId] = ShareRequest(
                            detail.productId,
                            detail.name,
                            phases.formattedPrice,
                            NumberFormatter.format(phases.priceAmountMicros),
                            phases.priceCurrencyCode,
                            detail
                        )
                    }
                }
            }

            EventDispatcher2.postValue(r, result, true)
        } else {
            // OK with an empty list posts null without a report. FEATURE_NOT_SUPPORTED reroutes
            // the same type and ids to querySkuDetails and returns, so this part is not answered
            // twice.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                val payload = codec.decode(byteArrayOf(), byteArrayOf()) + responseCode +
                    codec.decode(byteArrayOf(), byteArrayOf()) + billingResult.debugMessage
                ErrorReporter.report(Exception(payload))
                // Fall back to the older SKU details query
                if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    val nextSkus = if (code == 0) subsIds else inAppIds
                    querySkuDetails(code, nextSkus, r)
                    return
                }
            }

            EventDispatcher2.postValue(r, null, true)
        }
    }

    /**
     * Same contract as onProductDetailsResult: a map on OK with a non-empty list, otherwise null,
     * with a report only when the code is not OK.
     */
    private fun onSkuDetailsResult(r: Int, billingResult: BillingResult, details: List<SkuDetails>?) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && !details.isNullOrEmpty()) {
            val result = mutableMapOf<String, ShareRequest>()
            details.forEach { detail ->
                result[detail.sku] = ShareRequest(
                    detail.sku,
                    detail.title,
                    detail.introductoryPrice,
                    NumberFormatter.format(detail.priceAmountMicros),
                    detail.priceCurrencyCode,
                    detail
                )
            }
            EventDispatcher2.postValue(r, result, true)
            return
        }
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            val codec = StringDecoder.codec
            val payload = codec.decode(byteArrayOf(), byteArrayOf(3)) + responseCode +
                codec.decode(byteArrayOf(), byteArrayOf()) + billingResult.debugMessage
            ErrorReporter.report(Exception(payload))
        }
        EventDispatcher2.postValue(r, null, true)
    }

    fun logProducts(ids: List<String>) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * rawDetails must be a ProductDetails or a SkuDetails; any other value fails the cast, which
     * sits outside the try block. A product type with no known branch, or a null offer list, posts
     * BILLING_UNAVAILABLE to PURCHASE_FLOW and launches nothing. The other type takes the token of
     * the first offer.
     */
    fun launchPurchaseFlow(sku: ShareRequest, obfuscatedAccountId: String?) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val builder = BillingFlowParams.newBuilder()
        when (val raw = sku.rawDetails()) {
            is ProductDetails -> {
                val params = when (raw.productType) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(raw)
                            .build()
                    )
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> raw.subscriptionOfferDetails?.let { offers ->
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setOfferToken(offers[0].offerToken)
                                .setProductDetails(raw)
                                .build()
                        )
                    }
                    else -> null
                } ?: run {
                    EventDispatcher2.postEvent(
                        ActionType.PURCHASE_FLOW.ordinal,
                        0,
                        BillingErrorCode.BILLING_UNAVAILABLE.ordinal
                    )
                    return
                }
                builder.setProductDetailsParamsList(params)
            }
            else -> {
                ErrorReporter.report(Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                builder.setSkuDetails(raw as SkuDetails)
            }
        }
        // Outside debug mode, the context is the session id, with the account id as a fallback.
        val context = if (!SdkInfo.isDebugEnabled()) {
            val state = AppState.current
            state.session().id() ?: state.account().id()
        } else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // The profile id joins its parts with '^'
        val params = builder
            .setIsOfferPersonalized(true)
            .setObfuscatedAccountId(CodecUtils.digestString(AppState.current.identity().key()))
            .setObfuscatedProfileId("${obfuscatedAccountId ?: ""}^${sku.productId()}^${sku.price()}^${context}")
            .build()
        // The resulting profile id joins four fields. For example, a null account id, product
        // "p1", price "4.99" and context "s42" give "^p1^4.99^s42". This is the value the purchase
        // listener later passes to TokenParts.
        try {
            // OK here only means the flow started; the outcome arrives later in the purchase
            // listener.
            val billingResult = billingClient!!.launchBillingFlow(AppContext.activity, params)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The token's ticket is the PURCHASE_FLOW ordinal. After 10 seconds the timer
                // reports TIMEOUT unless the listener has already claimed the token. If the timer
                // wins, it also removes the token from the queue.
                val purchaseQuery = CancelToken(ActionType.PURCHASE_FLOW.ordinal)
                pendingPurchases.add(purchaseQuery)
                // Give up on the flow if no purchase update arrives in time
                TaskRunner.postDelayedToMain(10.seconds) {
                    if (purchaseQuery.cancelled.compareAndSet(false, true)) {
                        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
                        pendingPurchases.remove(purchaseQuery)
                        EventDispatcher2.postEvent(
                            purchaseQuery.ticket,
                            1,
                            BillingErrorCode.TIMEOUT.ordinal
                        )
                    }
                }
            } else {
                // A rejected launch queues no token and posts ERROR straight to PURCHASE_FLOW.
                ErrorReporter.report(
                    BillingException(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + billingResult.responseCode
                    )
                )
                EventDispatcher2.postEvent(
                    ActionType.PURCHASE_FLOW.ordinal,
                    0,
                    BillingErrorCode.ERROR.ordinal
                )
            }
        } catch (e: Throwable) {
            // Any throw, including a null billingClient, is reported and becomes an ERROR event
            // for the flow.
            ErrorReporter.report(e)
            EventDispatcher2.postEvent(
                ActionType.PURCHASE_FLOW.ordinal,
                0,
                BillingErrorCode.ERROR.ordinal
            )
        }
    }

    /**
     * The URL is a base string plus the package name. A sku is appended, encoded through UriCodec,
     * only when it is non-empty.
     */
    fun openManageSubscription(sku: String?) {
        val base = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + AppContext.activity.packageName
        val url = if (sku.isNullOrEmpty()) base else base + StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)) + UriCodec.encode(sku)
        try {
            val codec = StringDecoder.codec
            val intent = Intent(codec.decode(byteArrayOf(), byteArrayOf(3)))
            intent.data = Uri.parse(url)
            intent.setPackage(codec.decode(byteArrayOf(), byteArrayOf()))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Failures to start the activity are caught and reported, not passed to the caller.
            startActivitySafely(AppContext.activity, intent)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    fun onCleared(code: Int) {
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
