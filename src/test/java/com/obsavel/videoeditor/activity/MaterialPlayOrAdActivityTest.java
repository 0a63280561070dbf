/*
 * Drives MaterialPlayOrAdActivity under Robolectric through three upsell paths. In the first, no
 * Play Store package is installed. In the second, one is installed, so GoogleBilling can fetch
 * products and complete a queued year purchase. In the third, an AdsService start is followed by
 * the app moving to the background. Each test launches the activity with a fromType extra, clicks
 * its views and waits on the main looper through MusicActivityNewTest.waitFor. Purchases are
 * queued through static PlayStoreStandIn calls, so tearDown resets it after every test.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.log.ToastHelper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.service.AdsService;
import com.sysalor.googlepay.GoogleBilling;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MaterialPlayOrAdActivityTest {
    /**
     * The Robolectric application, whose package manager and activity manager shadows the tests
     * change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so that a purchase queued with queueFlowPurchase in one test is not
     * handed to a purchase flow in the next.
     */
    @After
    public void tearDown() {
        PlayStoreStandIn.reset();
    }

    /**
     * Builds the launch Intent for the activity. With fromType 1 the toolbar shows the
     * picture-in-picture themes title checked below; the purchase and ad tests use 0.
     */
    private static Intent from(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), MaterialPlayOrAdActivity.class).putExtra("fromType", type);
    }

    @Test
    public void withoutGooglePlayTheUpsellSaysSoAndACancelledResultIsHarmless() {
        // No package named com.android.vending is installed here, so the month price button opens
        // a dialog with an OK button instead of starting a purchase.
        try (ActivityController<MaterialPlayOrAdActivity> c = Robolectric.buildActivity(MaterialPlayOrAdActivity.class, from(1)).setup()) {
            MaterialPlayOrAdActivity activity = c.get();
            assertEquals("Unlock all picture-in-picture themes", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
            activity.findViewById(R.id.tv_price_month_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(dialog.findViewById(R.id.bt_dialog_ok) != null);
            // a purchase screen closed with no result
            activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
            // A cancelled result with a null Intent must leave the activity open and must not
            // throw.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aYearSubscriptionBoughtThroughGooglePlayIsConfirmed() throws Exception {
        // Installing a package under the Play Store's name lets GoogleBilling connect; without it
        // the button takes the first test's path.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // with the store there, billing connects as it does at the app's start
        GoogleBilling.fetchActive();
        // Polls until the subscription product camera.year is known; clicking the year button
        // before then would find no product to buy.
        waitFor("products known", () -> GoogleBilling.queryProduct("camera.year", "subs", true) != null);
        // The purchase the store flow will return, with a productId that matches the year button's
        // product; the empty second argument is the signature.
        PlayStoreStandIn.queueFlowPurchase(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"camera.year\","
                + "\"purchaseTime\":1765700000000,\"purchaseToken\":\"token-2\"}", ""));
        try (ActivityController<MaterialPlayOrAdActivity> c = Robolectric.buildActivity(MaterialPlayOrAdActivity.class, from(0)).setup()) {
            c.get().findViewById(R.id.tv_price_year_btn).performClick();
            // Success is visible only through the app's custom toast view, so the text of its
            // tv_toast_content is compared with the confirmation string.
            waitFor("confirmed", () -> ShadowToast.getLatestToast() != null
                    && "成功".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString()));
        }
    }

    @Test
    public void leavingForTheStoreFromAnAdShowsTheTipOnReturn() throws Exception {
        try (ActivityController<MaterialPlayOrAdActivity> c = Robolectric.buildActivity(MaterialPlayOrAdActivity.class, from(0)).setup()) {
            // Starting AdsService with start id 1 while the activity is in front makes a progress
            // dialog appear.
            Robolectric.buildService(AdsService.class).create().startCommand(0, 1);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // the app goes to the background: the store is in front
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            // Once the app sees itself in the background, the progress dialog is replaced by a new
            // dialog titled Download started.
            waitFor("tip shown", () -> ShadowDialog.getLatestDialog() != progress);
            assertFalse(progress.isShowing());
            assertEquals("Download started", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
            // the tip toast is shown again on a timer for its 6 s: it ends here and not in a later test
            waitFor("tip over", () -> ReflectionHelpers.getStaticField(ToastHelper.class, "timer") == null);
        }
    }
}
