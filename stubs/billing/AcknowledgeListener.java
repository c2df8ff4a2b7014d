// Stand-in for the Google Play Billing library's acknowledge-purchase listener, under the name
// the app uses.
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
