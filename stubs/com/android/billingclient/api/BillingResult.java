// Stand-in for the Google Play Billing library's BillingResult: the response code of a call
// (0 OK, 1 user cancelled).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
