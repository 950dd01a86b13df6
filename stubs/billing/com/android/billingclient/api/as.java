// Stand-in (billing client): SkuDetailsParams.Builder.
package com.android.billingclient.api;

import java.util.List;

public class as {
    private List<String> skus;
    private String type;

    public as a(List skuList) {
        skus = skuList;
        return this;
    }

    public as a(String skuType) {
        type = skuType;
        return this;
    }

    public aq a() {
        return new aq(skus, type);
    }
}
