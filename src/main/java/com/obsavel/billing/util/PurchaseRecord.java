/*
 * A small holder of a purchase's state and auto-renew flag, made by BillingInventory.getPurchase
 * when it finds a product bought.
 */
package com.obsavel.billing.util;

/**
 * A purchase of a product; state 0 is purchased.
 */
public class PurchaseRecord {
    /**
     * BillingInventory sets it to 0.
     */
    private int purchaseState;
    private boolean autoRenewing;

    public PurchaseRecord(int purchaseState, boolean autoRenewing) {
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }
}
