/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 7.x): the library only talks to
 * the Play Store's billing service, which no host here has. Members the app calls only; the store
 * answers unpaid (see PlayStoreStandIn, which only tests drive).
 */
package com.android.billingclient.api;

public final class InAppMessageResult {
    private final int responseCode;

    InAppMessageResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static final class InAppMessageResponseCode {
        public static final int NO_ACTION_NEEDED = 0;
        public static final int SUBSCRIPTION_STATUS_UPDATED = 1;
    }
}
