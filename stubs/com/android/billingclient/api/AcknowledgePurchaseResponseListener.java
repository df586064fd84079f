// Stand-in for Google Play Billing (not served; billing is not rebuilt): the store always answers "unpaid".
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
