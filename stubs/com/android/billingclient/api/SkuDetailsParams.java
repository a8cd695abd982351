// Stand-in for Play Billing's SkuDetailsParams: the SKU type and ids asked for.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private final String type;
    private final List<String> skus;

    private SkuDetailsParams(String type, List<String> skus) {
        this.type = type;
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getType() {
        return type;
    }

    List<String> getSkus() {
        return skus;
    }

    public static final class Builder {
        private String type;
        private List<String> skus = List.of();

        private Builder() {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = List.copyOf(skus);
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(type, skus);
        }
    }
}
