// Stand-in (billing client): Purchase, read from the store's JSON record and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ak {
    private final String json;
    private final String signature;
    private final JSONObject record;
    boolean acknowledged;

    public ak(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        record = new JSONObject(json);
        // A missing acknowledged field reads false here, whereas Play Billing's isAcknowledged
        // defaults to true.
        acknowledged = record.optBoolean("acknowledged");
    }

    /** product id */
    public String a() {
        return record.optString("productId", null);
    }

    /** purchase token */
    public String b() {
        return record.optString("purchaseToken");
    }

    /** state: 1 purchased, 2 pending (JSON purchaseState 4) */
    public int c() {
        return record.optInt("purchaseState") == 4 ? 2 : 1;
    }

    /** order id */
    public String d() {
        return record.optString("orderId");
    }

    public boolean e() {
        return acknowledged;
    }

    /** the signed data */
    public String f() {
        return json;
    }

    public String g() {
        return signature;
    }
}
