package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing, which is not served: where the store reports a purchase flow's end.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
