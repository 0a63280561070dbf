/*
 * Follows the app's own ads from fetch to install. CommunityServerStandIn serves the ads, and
 * AdsInitUtil.initAllAds fills the static VideoEditorApplication.mySelfAdList the same way the
 * application's start does. MySelfAdsActivity lists those ads and opens the store for a clicked
 * one. AppInstallReceiver then marks the entry as installed and broadcasts that. The list must be
 * filled before the activity starts, which is why the test waits on it first.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.receiver.AppInstallReceiver;
import com.obsavel.videoeditor.util.superlistviewandgridview.VSContestSuperListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CommunityServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MySelfAdsActivityTest {

    /**
     * Searches the static ad list by package name and returns null when the package is absent,
     * which waitFor treats as not yet fetched.
     */
    private static MySelfAdResponse.HomeAppListBean listed(String packageName) {
        for (MySelfAdResponse.HomeAppListBean app : VideoEditorApplication.mySelfAdList) {
            if (app.getPackage_name().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void theAdsFetchedAtStartAreListedOpenTheirStoreAndAreMarkedWhenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunityServerStandIn.start();
        // what the application's start runs: the ads configuration, then the app's own ads
        AdsInitUtil.initAllAds(app, new Handler(Looper.getMainLooper()));
        waitFor("own ads fetched", () -> listed("com.example.collage") != null);

        try (ActivityController<MySelfAdsActivity> c = Robolectric.buildActivity(MySelfAdsActivity.class).setup()) {
            MySelfAdsActivity activity = c.get();
            // The ListView sits among the children of the first child of VSContestSuperListview.
            // The last ListView found there is taken; finding none leaves list null.
            ViewGroup refresh = (ViewGroup) ((VSContestSuperListview) activity.findViewById(R.id.superlistview)).getChildAt(0);
            ListView list = null;
            for (int i = 0; i < refresh.getChildCount(); i++) {
                if (refresh.getChildAt(i) instanceof ListView) {
                    list = (ListView) refresh.getChildAt(i);
                }
            }
            // Copied into an effectively final local so the lambda in waitFor can read it.
            ListView shown = list;
            waitFor("ads listed", () -> shown.getCount() >= 2);
            View row = shown.getAdapter().getView(0, null, shown);
            assertEquals("Photo Collage", ((TextView) row.findViewById(R.id.tv_share_ad_title)).getText().toString());
            // Clicking the ad's row starts an ACTION_VIEW Intent toward the store.
            row.findViewById(R.id.la_share_ad).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());

            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.collage";
            // The package is installed in the shadow first. Then the PACKAGE_ADDED Intent is
            // handed straight to a new receiver, which runs on this thread without a broadcast.
            shadowOf(app.getPackageManager()).installPackage(installed);
            new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.collage")));
            // The same list entry now has getInstall_app equal to 1. The application's last
            // broadcast is com.myself.ad.ACTION_INSTALL and names the package.
            assertEquals(1, listed("com.example.collage").getInstall_app());
            Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals("com.myself.ad.ACTION_INSTALL", told.getAction());
            assertTrue(told.getStringExtra("packageName").endsWith("collage"));
        }
    }
}
