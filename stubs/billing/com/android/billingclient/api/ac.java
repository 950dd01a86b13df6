// Stand-in (billing client): BillingClientStateListener.
package com.android.billingclient.api;

public interface ac {
    void a();

    void a(ag result);
}
