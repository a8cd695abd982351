// Stand-in for Play Billing's SkuDetails: details built from the asked SKU, priced at zero.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    /** No introductory offer: empty, as the real API answers then. */
    public String getIntroductoryPrice() {
        return "";
    }

    public long getPriceAmountMicros() {
        return ProductDetails.priceMicros();
    }

    public String getPriceCurrencyCode() {
        return ProductDetails.currencyCode();
    }
}
