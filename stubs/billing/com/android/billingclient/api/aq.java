// Stand-in (billing client): SkuDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public class aq {
    final List<String> skus;
    final String type;

    aq(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static as c() {
        return new as();
    }
}
