/*
 * An immutable price and title pair, built by BillingInventory.getSkuDetails from the product's
 * price and description.
 */
package com.obsavel.billing.util;

/**
 * A subscription product as the purchase screen shows it.
 */
public class SkuInfo {
    private final String price;
    private final String title;

    public SkuInfo(String price, String title) {
        this.price = price;
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
