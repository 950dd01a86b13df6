// Stand-in (billing client): PurchasesResult.
package com.android.billingclient.api;

import java.util.List;

public class al {
    private final ag result;
    private final List<ak> purchases;

    al(ag result, List<ak> purchases) {
        this.result = result;
        this.purchases = purchases;
    }

    public ag a() {
        return result;
    }

    public int b() {
        return result.a();
    }

    public List<ak> c() {
        return purchases;
    }
}
