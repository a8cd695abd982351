// Stand-in for Play Billing's BillingClient: connects at once and answers "not paid" unless a test switches it to paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class BillingClient {
    /** For tests only: when true, billing flows end in a purchase instead of USER_CANCELED. */
    public static volatile boolean standInPaid = false;
    /** For tests: the answer a connection gets; the caller retries a failed one. */
    public static volatile int standInSetupResponse = BillingResponseCode.OK;
    /** For tests: false makes product-details queries unsupported, as on an older store. */
    public static volatile boolean standInProductDetailsSupported = true;
    /** For tests: false leaves a billing flow unanswered, as when the buyer never comes back. */
    public static volatile boolean standInFlowAnswers = true;

    private final PurchasesUpdatedListener listener;
    // Touched only on the main looper.
    private final List<Purchase> owned = new ArrayList<>();
    private final List<Purchase> history = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Reports standInSetupResponse through the main looper without contacting any store, unlike
     * Play Billing, which binds to the Play Store service; onBillingServiceDisconnected is never
     * called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        int response = standInSetupResponse;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(response, "")));
    }

    /**
     * No purchase screen opens, unlike Play Billing: the outcome is fixed by standInPaid as read
     * at this call and is posted to the main looper, and with standInFlowAnswers false or no
     * listener nothing is answered.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> products = new ArrayList<>();
        String type = null;
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            if (p.getProductDetails() != null) {
                products.add(p.getProductDetails().getProductId());
                type = p.getProductDetails().getProductType();
            }
        }
        if (params.getSkuDetails() != null) {
            products.add(params.getSkuDetails().getSku());
            type = params.getSkuDetails().getType();
        }
        if (products.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product given to the billing flow");
        }
        boolean paid = standInPaid;
        String productType = type;
        post(() -> {
            if (listener == null || !standInFlowAnswers) {
                return;
            }
            if (!paid) {
                listener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "Stand-in billing: not paid"), null);
                return;
            }
            for (Purchase p : owned) {
                if (p.getProducts().equals(products)) {
                    listener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                    return;
                }
            }
            String token = UUID.randomUUID().toString();
            Purchase purchase = new Purchase(productType, products, "order-" + token, token,
                    System.currentTimeMillis(), false, new AccountIdentifiers(params.getObfuscatedProfileId()));
            owned.add(purchase);
            history.add(purchase);
            listener.onPurchasesUpdated(ok(), List.of(purchase));
        });
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> result = new ArrayList<>();
            for (Purchase p : owned) {
                if (Objects.equals(p.getProductType(), params.getProductType())) {
                    result.add(p);
                }
            }
            responseListener.onQueryPurchasesResponse(ok(), result);
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
            PurchaseHistoryResponseListener responseListener) {
        post(() -> {
            List<PurchaseHistoryRecord> result = new ArrayList<>();
            for (Purchase p : history) {
                if (Objects.equals(p.getProductType(), params.getProductType())) {
                    result.add(new PurchaseHistoryRecord(p));
                }
            }
            responseListener.onPurchaseHistoryResponse(ok(), result);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        post(() -> {
            if (!standInProductDetailsSupported) {
                responseListener.onProductDetailsResponse(
                        new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Stand-in billing: older store"), new ArrayList<>());
                return;
            }
            List<ProductDetails> result = new ArrayList<>();
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                // One detail is built for every asked id, known or not, whereas Play Billing
                // returns details only for products set up in the store.
                result.add(new ProductDetails(p.getProductId(), p.getProductType()));
            }
            responseListener.onProductDetailsResponse(ok(), result);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        post(() -> {
            List<SkuDetails> result = new ArrayList<>();
            for (String sku : params.getSkus()) {
                result.add(new SkuDetails(sku, params.getType()));
            }
            responseListener.onSkuDetailsResponse(ok(), result);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        post(() -> {
            owned.replaceAll(p -> p.getPurchaseToken().equals(params.getPurchaseToken()) ? p.acknowledgedCopy() : p);
            responseListener.onAcknowledgePurchaseResponse(ok());
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> {
            owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            responseListener.onConsumeResponse(ok(), params.getPurchaseToken());
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted; stand-in purchases are never pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where Play Billing's build throws
         * IllegalArgumentException; a null listener here leaves billing flows unanswered.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Response codes, with the values of the real API. */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }
}
