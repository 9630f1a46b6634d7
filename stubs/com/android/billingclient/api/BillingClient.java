// Stand-in for Google Play Billing's BillingClient (the billing library and the app store are not
// served here): every purchase is answered unpaid, as ITEM_UNAVAILABLE with no purchase, and only a
// test's own completePurchase call reports one as completed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {
    private static BillingClient lastClient;
    private final PurchasesUpdatedListener listener;

    public @interface BillingResponse {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, though the library's builder keeps it for the client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: the client built last, e.g. by the screen under test. */
    public static BillingClient getLastClient() {
        return lastClient;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // The listener is called at once, inside this call; the library answers only after its
        // purchase screen.
        listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
    }

    /** For tests only: reports a paid purchase of productId to the listener. */
    public void completePurchase(String productId) {
        listener.onPurchasesUpdated(BillingResponse.OK,
                Collections.singletonList(new Purchase(productId)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            lastClient = new BillingClient(listener);
            return lastClient;
        }
    }
}
