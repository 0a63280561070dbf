/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): the library only talks to
 * the Play Store's billing service, which no host here has. Members the app calls only; the store
 * answers unpaid (see PlayStoreStandIn, which only tests drive).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects when the Play Store app is installed, as the real client does. Answers on the calling
 * thread. Products are the ones asked for, with no price (the store's
 * catalogue is not here); purchases are those PlayStoreStandIn holds, none unless a test put them.
 */
public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The stub decides at once and answers on the calling thread: it is ready only if the Play
     * Store package is installed. The real client binds to the billing service and reports setup
     * later on the main thread. The real client may also call onBillingServiceDisconnected, which
     * this stub never calls.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            ready = true;
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
        }
        stateListener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!ready) {
            l.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(detailsOf(product.productId, product.productType));
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Details are invented for any id asked for, with an empty price and zero micros. A
     * subscription's period is guessed from the id: "pro_year" gives P1Y, "x_week" gives P1W, and
     * anything else gives P1M. The real library returns only products set up in the store, with
     * their real prices.
     */
    static ProductDetails detailsOf(String productId, String productType) {
        if (ProductType.SUBS.equals(productType)) {
            String period = productId.contains("year") ? "P1Y" : productId.contains("week") ? "P1W" : "P1M";
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                    "offer:" + productId, new ProductDetails.PricingPhase("", 0L, "", period));
            return new ProductDetails(productId, productType, "", Collections.singletonList(offer), null);
        }
        return new ProductDetails(productId, productType, "", null,
                new ProductDetails.OneTimePurchaseOfferDetails("", 0L, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!ready) {
            l.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), PlayStoreStandIn.ownedOfType(params.productType));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        if (!ready) {
            l.onPurchaseHistoryResponse(disconnected(), null);
            return;
        }
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (Purchase purchase : PlayStoreStandIn.ownedOfType(params.productType)) {
            history.add(new PurchaseHistoryRecord(purchase.getProducts()));
        }
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), history);
    }

    /** The purchase a test queued, else the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The purchases listener runs synchronously, before this method returns, and no purchase
        // screen is shown. The real library opens the store's UI and reports through the listener
        // later.
        if (!ready) {
            BillingResult disconnected = disconnected();
            listener.onPurchasesUpdated(disconnected, null);
            return disconnected;
        }
        Purchase purchase;
        synchronized (PlayStoreStandIn.class) {
            purchase = PlayStoreStandIn.nextFlowPurchase;
            PlayStoreStandIn.nextFlowPurchase = null;
            if (purchase != null) {
                ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
                PlayStoreStandIn.owned.put(purchase, product.getProductType());
            }
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        if (!ready) {
            l.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        synchronized (PlayStoreStandIn.class) {
            for (Purchase purchase : new ArrayList<>(PlayStoreStandIn.owned.keySet())) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    String type = PlayStoreStandIn.owned.remove(purchase);
                    PlayStoreStandIn.owned.put(purchase.acknowledged(), type);
                }
            }
        }
        l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        if (!ready) {
            l.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        synchronized (PlayStoreStandIn.class) {
            for (Purchase purchase : new ArrayList<>(PlayStoreStandIn.owned.keySet())) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    PlayStoreStandIn.owned.remove(purchase);
                }
            }
        }
        l.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        l.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Nothing is checked here, whereas the real builder throws IllegalArgumentException when
         * no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
