// Stand-in for Play Billing's Purchase: a purchase made by a stand-in billing flow.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String productType;
    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * Play Billing builds a Purchase from its JSON and signature; this stub takes the fields
     * directly and has no getPurchaseState or getOriginalJson.
     */
    Purchase(String productType, List<String> products, String orderId, String purchaseToken,
            long purchaseTime, boolean acknowledged, AccountIdentifiers accountIdentifiers) {
        this.productType = productType;
        this.products = List.copyOf(products);
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
        this.accountIdentifiers = accountIdentifiers;
    }

    Purchase acknowledgedCopy() {
        return new Purchase(productType, products, orderId, purchaseToken, purchaseTime, true, accountIdentifiers);
    }

    String getProductType() {
        return productType;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** No store signs stand-in purchases, so the signature is empty. */
    public String getSignature() {
        return "";
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase(" + products + ", token=" + purchaseToken + ", acknowledged=" + acknowledged + ")";
    }
}
