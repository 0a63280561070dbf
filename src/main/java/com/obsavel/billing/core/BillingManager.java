/*
 * A single process-wide entry point for Google Play subscriptions. purchase starts a payment
 * through GoogleBilling, getPurchasedSku asks the shared inventory, and queryPurchases looks for
 * an active subscription off the main thread. Results go back as empty Handler messages whose what
 * is a code, so callers handle them on the Handler's own thread.
 */
package com.obsavel.billing.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.obsavel.billing.util.BillingInventory;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.sysalor.googlepay.GoogleBilling;

import java.lang.ref.WeakReference;

/**
 * Subscriptions through Google Play for the screens that buy them: purchase, what is bought, and
 * a check of the subscription, all over GoogleBilling.
 */
public class BillingManager {
    private static final BillingManager instance = new BillingManager();
    public BillingInventory inventory = new BillingInventory();

    public static BillingManager getInstance() {
        return instance;
    }

    /** Buys the product; the handler gets the purchase result code as the message's what. */
    public void purchase(Activity activity, final Handler handler, String productId, String type) {
        // The activity is held weakly so that a pending payment does not keep a closed screen
        // alive; the result's message and detail are dropped, and only the code reaches the
        // handler.
        GoogleBilling.pay(new WeakReference<>(activity), productId, type, (code, message, detail) -> handler.sendEmptyMessage(code));
    }

    /** productId when it is bought, else "" */
    public String getPurchasedSku(Context context, String productId) {
        // Each call queries GoogleBilling's purchases anew through the inventory.
        return inventory.getPurchase(productId) != null ? productId : "";
    }

    /**
     * Checks the subscriptions on a worker thread; the handler gets 1 when the check cannot be
     * made, 2 when one is active, then 4 when it is done.
     */
    public void queryPurchases(final Handler handler, Context context, String type) {
        // Each call starts its own thread, and the messages are delivered on the handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!VideoEditorApplication.isBillingAvailable()) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // Stops at the first purchased one, so 2 is sent at most once; pending purchases
                // do not count.
                for (Purchase purchase : GoogleBilling.queryPurchase()) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                }
                handler.sendEmptyMessage(4);
            }
        }).start();
    }
}
