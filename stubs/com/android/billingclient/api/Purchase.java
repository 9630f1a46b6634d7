// Stand-in for Google Play Billing's Purchase: a completed purchase of one product.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    /**
     * Takes only the product id, unlike the library's JSON-and-signature constructor.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
