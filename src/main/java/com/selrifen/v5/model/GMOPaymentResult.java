/*
 * Carries one completed store purchase to the game: package name, product id, purchase time in
 * milliseconds since the epoch as the billing library reports it, and purchase state. The fields
 * are set once in the constructor and never changed.
 */
package com.selrifen.v5.model;

public class GMOPaymentResult {

    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;

    public GMOPaymentResult(String packageName, String productId, long purchaseTime, int purchaseState) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
