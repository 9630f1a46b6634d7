// Stand-in for Google Play Billing's PurchasesUpdatedListener: told the outcome of each purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
