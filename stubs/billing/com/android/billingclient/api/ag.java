// Stand-in (billing client): BillingResult, a response code and a debug message.
package com.android.billingclient.api;

public class ag {
    private final int code;
    private final String message;

    public ag(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
