// Stand-in (billing client): PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface an {
    void a(ag result, List purchases);
}
