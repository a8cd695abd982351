// Stand-in for Play Billing's PurchaseHistoryRecord: a past purchase of this client.
package com.android.billingclient.api;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    /**
     * Wraps a stub Purchase, whereas Play Billing parses its record from the store's JSON and
     * signature.
     */
    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("productIds", new JSONArray(purchase.getProducts()))
                    .put("purchaseToken", purchase.getPurchaseToken())
                    .put("purchaseTime", purchase.getPurchaseTime())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
