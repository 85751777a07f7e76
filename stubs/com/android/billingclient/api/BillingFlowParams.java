// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing 1.x).
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private final String sku;
    private final String skuType;
    private final ArrayList<String> oldSkus;

    private BillingFlowParams(String sku, String skuType, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.skuType = skuType;
        this.oldSkus = oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    public static class Builder {
        private String sku;
        private String skuType;
        private ArrayList<String> oldSkus;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType, oldSkus);
        }
    }
}
