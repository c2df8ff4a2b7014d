// Stand-in for the Google Play Billing library's BillingClient. It answers unpaid: it connects,
// knows every product asked for, finds no purchase unless a test put one in with
// setTestPurchases, and a purchase flow starts the purchase screen and ends cancelled. Callbacks
// are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import billing.AcknowledgeListener;
import billing.AcknowledgePurchaseParams;
import billing.BillingSetupListener;
import billing.CalculatorCallbacks;
import billing.ProductDetailsListener;
import billing.PurchasesResponseListener;
import billing.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private static final List<Purchase> heldPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CalculatorCallbacks listener;
    private boolean ready;

    private BillingClient(CalculatorCallbacks listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook, called only by tests: the purchases queryPurchasesAsync reports from now on,
     * replacing any held before. No arguments empties it again.
     */
    public static void setTestPurchases(Purchase... purchases) {
        heldPurchases.clear();
        heldPurchases.addAll(Arrays.asList(purchases));
    }

    public void startConnection(BillingSetupListener setupListener) {
        mainHandler.post(() -> {
            ready = true;
            setupListener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        activity.startActivity(new Intent().setClassName(activity, "com.android.billingclient.api.ProxyBillingActivity"));
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        return new BillingResult(OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>(heldPurchases);
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgeListener acknowledgeListener) {
        mainHandler.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    public static final class Builder {
        private CalculatorCallbacks listener;

        private Builder() {}

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(CalculatorCallbacks listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
