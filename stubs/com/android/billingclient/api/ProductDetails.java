// Stand-in for Play Billing's ProductDetails: details built from the asked product id, priced at zero.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    static final String SUBS = "subs";

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    /** Stand-in products cost nothing; the price is shown in the device locale's currency. */
    static long priceMicros() {
        return 0L;
    }

    static String currencyCode() {
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency().getCurrencyCode();
    }

    static String formattedPrice() {
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(priceMicros() / 1_000_000.0);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns the product id, whereas Play Billing returns the name set in the store listing.
     */
    public String getName() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return SUBS.equals(productType) ? null : new OneTimePurchaseOfferDetails();
    }

    /**
     * Each subscription gets one offer, with a token built from its id; Play Billing lists the
     * offers set up in the store.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return SUBS.equals(productType) ? List.of(new SubscriptionOfferDetails(productId + ":offer")) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails(" + productId + ", " + productType + ")";
    }

    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return formattedPrice();
        }

        public long getPriceAmountMicros() {
            return priceMicros();
        }

        public String getPriceCurrencyCode() {
            return currencyCode();
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        private SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        private PricingPhases() {
        }

        public List<PricingPhase> getPricingPhaseList() {
            return List.of(new PricingPhase());
        }
    }

    public static final class PricingPhase {
        private PricingPhase() {
        }

        public String getFormattedPrice() {
            return formattedPrice();
        }

        public long getPriceAmountMicros() {
            return priceMicros();
        }

        public String getPriceCurrencyCode() {
            return currencyCode();
        }
    }
}
