package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing, which is not served. No store stands behind it: every purchase
 * flow ends unpaid (BILLING_UNAVAILABLE), unless a test's own call to answerNextPurchaseWith sets
 * the answer of the next flow.
 */
public class BillingClient {

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    private static int nextResponse = BillingResponse.BILLING_UNAVAILABLE;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * For tests only: the answer of the next purchase flow; the one after it is unpaid again.
     */
    public static void answerNextPurchaseWith(int responseCode) {
        nextResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = nextResponse;
        nextResponse = BillingResponse.BILLING_UNAVAILABLE;
        listener.onPurchasesUpdated(responseCode, responseCode != BillingResponse.OK ? null : Collections.singletonList(
                new Purchase("GPA." + UUID.randomUUID(), context.getPackageName(), params.getSku(), System.currentTimeMillis())));
        return responseCode;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
