// Stand-in (billing client): SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface at {
    void a(ag result, List details);
}
