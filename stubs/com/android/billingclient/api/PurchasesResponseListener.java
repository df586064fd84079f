// Stand-in for Google Play Billing (not served; billing is not rebuilt): the store always answers "unpaid".
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
