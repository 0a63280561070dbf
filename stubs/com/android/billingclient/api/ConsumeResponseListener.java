/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): the library only talks to
 * the Play Store's billing service, which no host here has. Members the app calls only; the store
 * answers unpaid (see PlayStoreStandIn, which only tests drive).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
