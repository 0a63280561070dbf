/*
 * Turns GoogleBilling's products and purchases into the small SkuInfo and PurchaseRecord values
 * the screens use, querying GoogleBilling again on each call.
 */
package com.obsavel.billing.util;

import com.android.billingclient.api.Purchase;
import com.sysalor.googlepay.GoogleBilling;
import com.sysalor.googlepay.data.Product;

/**
 * The subscriptions Google Play offers and those bought, as GoogleBilling knows them.
 */
public class BillingInventory {

    /** null when Google Play has not told the product */
    public SkuInfo getSkuDetails(String sku) {
        Product product = GoogleBilling.queryProduct(sku, "subs", true);
        // The product's describe text becomes the title.
        return product == null ? null : new SkuInfo(product.getPrice(), product.getDescribe());
    }

    /** null when the product is not bought */
    public PurchaseRecord getPurchase(String sku) {
        for (Purchase purchase : GoogleBilling.queryPurchase()) {
            // A purchase can list several products; it counts only when it holds this one and is
            // in the PURCHASED state.
            if (purchase.getProducts().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return new PurchaseRecord(0, purchase.isAutoRenewing());
            }
        }
        return null;
    }
}
