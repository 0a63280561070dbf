/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): the library only talks to
 * the Play Store's billing service, which no host here has. Members the app calls only; the store
 * answers unpaid (see PlayStoreStandIn, which only tests drive).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in store's state. Nothing is bought until a test queues a purchase; the app itself
 * never calls this class.
 */
public final class PlayStoreStandIn {
    /** purchase -> product type ("subs" or "inapp") */
    static final Map<Purchase, String> owned = new LinkedHashMap<>();
    static Purchase nextFlowPurchase;

    private PlayStoreStandIn() {
    }

    /** The next purchase flow ends with this purchase instead of being cancelled. */
    public static synchronized void queueFlowPurchase(Purchase purchase) {
        nextFlowPurchase = purchase;
    }

    /** A purchase the account already owns. */
    public static synchronized void addOwnedPurchase(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    public static synchronized void reset() {
        owned.clear();
        nextFlowPurchase = null;
    }

    static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(productType)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
