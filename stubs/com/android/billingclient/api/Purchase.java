package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing, which is not served: a completed purchase.
 */
public class Purchase {

    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;

    Purchase(String orderId, String packageName, String sku, long purchaseTime) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * 0: purchased, the only state this stand-in makes.
     */
    public int getPurchaseState() {
        return 0;
    }
}
