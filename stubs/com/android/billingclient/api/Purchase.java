// Stand-in for Google Play Billing (not served; billing is not rebuilt): the store always answers "unpaid".
// The store lists no purchase, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final List<String> products;

    public Purchase(List<String> products) {
        this.products = products;
    }

    public List<String> getProducts() {
        return products;
    }
}
