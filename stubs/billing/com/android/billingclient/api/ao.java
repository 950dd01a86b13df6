// Stand-in (billing client): SkuDetails, an item on sale.
package com.android.billingclient.api;

public class ao {
    final String sku;
    final String type;

    ao(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
