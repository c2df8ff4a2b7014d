// Stand-in for the Google Play Billing library's connection-state listener, under the name the
// app uses.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
