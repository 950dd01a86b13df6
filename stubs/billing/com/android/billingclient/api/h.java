// Stand-in for the billing client library (Play Billing), under the shrunk names PurchaseManager
// calls: a store that answers unpaid. Nothing is bought: the purchase flow opens and the user
// leaves it (USER_CANCELED), and the owned list stays empty unless a test's own call adds to it;
// an item on that list is already owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class h {
    /** Purchases the store holds for this user; only a test's own call adds to it. */
    public static final List<ak> owned = new ArrayList<>();

    private final an purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private h(an listener) {
        purchasesListener = listener;
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private an listener;

        public Builder a(an l) {
            listener = l;
            return this;
        }

        public Builder a() {
            return this;
        }

        public h b() {
            return new h(listener);
        }
    }

    /** startConnection */
    public void a(ac listener) {
        // Calls back at once on the caller's thread, whereas Play Billing connects and calls back
        // asynchronously.
        ready = true;
        listener.a(new ag(0, ""));
    }

    /** isReady */
    public boolean a() {
        return ready;
    }

    /** endConnection */
    public void b() {
        ready = false;
    }

    /** queryPurchases */
    public al a(String type) {
        return new al(new ag(ready ? 0 : -1, ""), new ArrayList<>(owned));
    }

    /** querySkuDetailsAsync: every asked item is on sale */
    public void a(aq params, at listener) {
        List<ao> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new ao(sku, params.type));
        // Answers at once and with OK even when not connected, whereas Play Billing answers
        // asynchronously.
        listener.a(new ag(0, ""), details);
    }

    /** launchBillingFlow: an owned item is already owned (7); else the user leaves the flow unpaid */
    public ag a(Activity activity, ad params) {
        for (ak p : owned) if (params.sku.sku.equals(p.a())) return new ag(7, "item already owned");
        main.post(() -> purchasesListener.a(new ag(1, "user canceled " + params.sku.sku), null));
        return new ag(0, "");
    }

    /** acknowledgePurchase */
    public void a(a params, d listener) {
        for (ak p : owned) if (p.b().equals(params.token)) p.acknowledged = true;
        listener.a(new ag(0, ""));
    }
}
