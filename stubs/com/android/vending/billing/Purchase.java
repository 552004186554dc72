// Stands in for the store's in-app billing Purchase (Google Play billing, not served): one item the
// account owns.
package com.android.vending.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
