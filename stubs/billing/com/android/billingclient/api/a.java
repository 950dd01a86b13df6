// Stand-in (billing client): AcknowledgePurchaseParams.
package com.android.billingclient.api;

public class a {
    final String token;

    private a(String token) {
        this.token = token;
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        private String token;

        public Builder a(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        /**
         * This builds even with no token set, whereas the Play Billing builder throws
         * IllegalArgumentException in that case.
         */
        public a a() {
            return new a(token);
        }
    }
}
