// Stand-in (billing client): BillingFlowParams.
package com.android.billingclient.api;

public class ad {
    final ao sku;

    private ad(ao sku) {
        this.sku = sku;
    }

    public static Builder j() {
        return new Builder();
    }

    public static final class Builder {
        private ao sku;

        public Builder a(ao details) {
            sku = details;
            return this;
        }

        public ad a() {
            return new ad(sku);
        }
    }
}
