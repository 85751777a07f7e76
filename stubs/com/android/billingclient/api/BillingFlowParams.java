// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing 1.x): the flow reads the
// SKU alone.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /**
         * setType and setOldSkus both drop their argument, unlike Play Billing, whose params keep
         * them for getSkuType and getOldSkus.
         */
        public Builder setType(String skuType) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
