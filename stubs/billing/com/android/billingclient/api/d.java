// Stand-in (billing client): AcknowledgePurchaseResponseListener.
package com.android.billingclient.api;

public interface d {
    void a(ag result);
}
