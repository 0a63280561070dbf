/*
 * Exercises the subscription screen of GooglePayListActivity, with PlayStoreStandIn answering the
 * billing flow and PurchaseServerStandIn answering purchase verification. Both are reset before
 * and after every test, and the server is started in setUp, so queued purchases and verifications
 * never leak from one test to the next. Without an installed com.android.vending package the
 * screen reports a failed connection, so the other tests install that package first. Outcomes that
 * arrive later, such as toasts, the stored VIP flag and database rows, are polled with waitFor
 * instead of being asserted right after a click.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.startRequestsEnded;
import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import app.camera.media.UserPrefs;
import app.config.FxManager;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.obsavel.vcamera.R;
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PurchaseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GooglePayListActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Lets the start-up requests finish before a test reads or writes preferences.
        startRequestsEnded();
        PlayStoreStandIn.reset();
        PurchaseServerStandIn.reset();
        PurchaseServerStandIn.start();
    }

    @After
    public void tearDown() {
        PlayStoreStandIn.reset();
        PurchaseServerStandIn.reset();
    }

    /**
     * Registers a package named com.android.vending in the shadow package manager; without it the
     * screen takes the no-billing path that the first test covers.
     */
    private void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String text(GooglePayListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutBillingTheScreenShowsTheConnectionFailedDialog() {
        try (ActivityController<GooglePayListActivity> c = Robolectric.buildActivity(GooglePayListActivity.class).setup()) {
            assertEquals("Not VIP", text(c.get(), R.id.tv_vip_state));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            // Confirming the dialog finishes the activity.
            dialog.findViewById(R.id.bt_dialog_ok).performClick();
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void monthAndYearPurchasesEndUnpaid() throws Exception {
        installPlayStore();
        try (ActivityController<GooglePayListActivity> c = Robolectric.buildActivity(GooglePayListActivity.class).setup()) {
            GooglePayListActivity activity = c.get();
            activity.findViewById(R.id.btn_purchase_month).performClick();
            // Nothing is queued for the month flow, so it ends without a purchase and the screen
            // shows this toast.
            waitFor("month cancelled", () -> "The purchase did not go through".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast keeps the year check from passing on the month's toast.
            ShadowToast.reset();
            activity.findViewById(R.id.btn_purchase_year).performClick();
            waitFor("year cancelled", () -> "The purchase did not go through".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(UserPrefs.getGooglePlaySub(context));
            assertEquals("Not VIP", text(activity, R.id.tv_vip_state));
        }
    }

    @Test
    public void aPurchaseSetByTheTestMakesVipWithItsExpiryAndOpensLockedFilters() throws Exception {
        installPlayStore();
        // A purchase queued before the click is what the next purchase flow returns; its token
        // must match the one the server is told to verify below.
        PlayStoreStandIn.queueFlowPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"camera.month\","
                + "\"purchaseTime\":1765700000000,\"purchaseToken\":\"token-1\"}", ""));
        // Verifying token-1 returns the expiry date that restore later shows in tv_expire_date.
        PurchaseServerStandIn.verify("token-1", "2027-01-14");
        // Filter index 3 is locked (isLocked 1) before the purchase and must be unlocked (0) once
        // VIP is stored.
        assertEquals(1, FxManager.getFilterItems(context).get(3).isLocked);
        try (ActivityController<GooglePayListActivity> c = Robolectric.buildActivity(GooglePayListActivity.class).setup()) {
            GooglePayListActivity activity = c.get();
            activity.findViewById(R.id.btn_purchase_month).performClick();
            waitFor("VIP stored", () -> UserPrefs.getGooglePlaySub(context));
            assertEquals("VIP", text(activity, R.id.tv_vip_state));
            assertEquals(0, FxManager.getFilterItems(context).get(3).isLocked);
            // the purchase is cached for verification in the background; restore then asks the server
            waitFor("purchase cached", () -> {
                int[] rows = new int[1];
                // The read runs on its own thread and is joined; the one-element array carries the
                // count out of the lambda.
                Thread reader = new Thread(() -> rows[0] = (int) SubscriptionDatabase.getInstance(context).subscriptionStatusDao().getAll()
                        .stream().filter(status -> "token-1".equals(status.getPurchaseToken())).count());
                reader.start();
                try {
                    reader.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; rows[0] then stays 0 and this check returns
                    // false.
                    Thread.currentThread().interrupt();
                }
                return rows[0] == 1;
            });
            // Restore is clicked only once the cached row exists, because it asks the server about
            // that cached purchase.
            activity.findViewById(R.id.btn_restore).performClick();
            waitFor("expiry shown", () -> "Expires: 2027-01-14".equals(text(activity, R.id.tv_expire_date)));
        }
    }

    @Test
    public void restoreWithNothingBoughtSaysSo() throws Exception {
        installPlayStore();
        try (ActivityController<GooglePayListActivity> c = Robolectric.buildActivity(GooglePayListActivity.class).setup()) {
            c.get().findViewById(R.id.btn_restore).performClick();
            // With nothing bought, restore shows this toast and stores no subscription.
            waitFor("nothing restored", () -> "No purchase to restore".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(UserPrefs.getGooglePlaySub(context));
        }
    }
}
