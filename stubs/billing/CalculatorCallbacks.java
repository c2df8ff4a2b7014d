// Stand-in for the Google Play Billing library's purchases-updated listener, under the name the
// app uses. MainActivity implements it; the stand-in BillingClient calls it after a purchase flow.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface CalculatorCallbacks {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
