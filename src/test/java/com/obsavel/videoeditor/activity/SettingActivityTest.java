/*
 * Covers SettingActivity: opening it from ActivityNavigator, photo and video quality, the
 * background-sound row, rows that open screens or dialogs, a long press that changes server, and
 * deleting privacy consent. Results are read back through UserPrefs and PrivacyConfig on the
 * Robolectric application. setUp joins leftover server request threads first, because the start's
 * ad request can reload the preferences file and lose a value a test commits.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.camera.media.UserPrefs;
import app.dialog.AboutDialog;
import app.dialog.ActivityNavigator;

import com.kyleduo.switchbutton.SwitchButton;
import com.obsavel.vcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import privacy.PrivacyConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The application whose preferences UserPrefs and PrivacyConfig read in the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of the view with that id; a view of another type throws ClassCastException.
     */
    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** a press that lasts millis on the wall clock, which the row times */
    private static void press(View view, long millis) throws InterruptedException {
        // Both events carry down as their down time, while ACTION_UP takes the uptime after a real
        // sleep. A press of 15100 ms therefore holds the test for that long.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Before
    public void setUp() throws InterruptedException {
        // the start's ad request, which could drop a setting these tests store
        MusicActivityNewTest.startRequestsEnded();
    }

    @Test
    public void settingsOpenFromTheNavigatorAndSetQualityAndBackgroundSound() {
        Intent opened;
        // The settings Intent comes from a real CameraActivity through ActivityNavigator and is
        // then used to launch SettingActivity, so the navigator's target is checked too.
        try (ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup()) {
            ActivityNavigator.openSettings(camera.get());
            opened = shadowOf(camera.get()).getNextStartedActivity();
        }
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, opened).setup()) {
            SettingActivity activity = c.get();
            activity.findViewById(R.id.ln_setting_quality_photo).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            assertEquals(2, UserPrefs.getPhotoQuality(app));
            assertEquals("Standard definition", text(activity, R.id.tv_setting_quality_photo));

            activity.findViewById(R.id.ln_setting_quality_video).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            assertEquals(0, UserPrefs.getVideoQuality(app));
            assertEquals("Super definition", text(activity, R.id.tv_setting_quality_video));

            // The flag is read first so the test holds whatever value earlier tests left; one
            // click on the row flips the stored value.
            boolean before = UserPrefs.getCameraBackgroundSoundEnable(app);
            activity.findViewById(R.id.ll_setting_camera_backgound_sound_record).performClick();
            assertEquals(!before, UserPrefs.getCameraBackgroundSoundEnable(app));
            assertEquals(before, ((SwitchButton) activity.findViewById(R.id.bt_setting_camera_backgound_sound_record)).isChecked());
        }
    }

    @Test
    public void rowsOpenSubscriptionTermsAboutAndRateUs() throws Exception {
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity activity = c.get();
            activity.findViewById(R.id.ln_setting_subscription).performClick();
            Intent subscription = shadowOf(activity).getNextStartedActivity();
            assertEquals(GooglePayListActivity.class.getName(), subscription.getComponent().getClassName());
            // The subscription row opens GooglePayListActivity with show_subscription set to true.
            assertTrue(subscription.getBooleanExtra("show_subscription", false));

            // A 200 ms press counts as a tap and opens the terms screen; only the long press in
            // the next test changes the server.
            press(activity.findViewById(R.id.ln_setting_terms_privacy), 200);
            assertEquals(SettingUserAgreementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            activity.findViewById(R.id.ln_setting_about).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);

            activity.findViewById(R.id.ln_setting_evaluate).performClick();
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            assertFalse(rate instanceof AboutDialog);
        }
    }

    @Test
    public void aLongPressOnTermsSwitchesToTheTestServer() throws Exception {
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            // In a fresh application getIsAdUrl starts true.
            assertTrue(UserPrefs.getIsAdUrl(app));
            // A 15100 ms press brings up a confirm dialog. Its OK clears getIsAdUrl, and the terms
            // screen is not opened.
            press(c.get().findViewById(R.id.ln_setting_terms_privacy), 15100);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            assertFalse(UserPrefs.getIsAdUrl(app));
            assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        }
    }

    @Test
    public void privacyDataCanBeDeletedOnlyAfterConsent() {
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            // Without stored consent the delete row stays GONE.
            assertEquals(View.GONE, c.get().findViewById(R.id.ln_setting_delete_privacy).getVisibility());
        }
        // Consent is given by committing KEY_AGREED straight into PrivacyConfig.PREFS and setting
        // the EU flag; a new activity then shows the row.
        app.getSharedPreferences(PrivacyConfig.PREFS, Context.MODE_PRIVATE).edit().putBoolean(PrivacyConfig.KEY_AGREED, true).commit();
        UserPrefs.setGdprEuAuthorized(app, true);
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            View delete = c.get().findViewById(R.id.ln_setting_delete_privacy);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // Idling runs the work the deletion posted, and only then are both flags checked
            // false.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(UserPrefs.isGdprEuAuthorized(app));
            assertFalse(PrivacyConfig.getInstance().isAgreed(app));
        }
    }
}
