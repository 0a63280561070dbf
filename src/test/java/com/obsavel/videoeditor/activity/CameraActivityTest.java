/*
 * Drives CameraActivity under Robolectric against a pair of shadow cameras to check preview
 * sizing, camera switching, photo capture, recording, filter choice, button layout, quality
 * settings and the first-start consent dialog. setUp resets the static state that CameraActivity
 * and PreviewView keep, because a static left by one test would change what the next one sees.
 * drawFrame makes the render engine run one frame, as its GL thread would, and the private fields
 * the tests inspect are read with ReflectionHelpers. Each test builds its own activity and closes
 * its controller when done.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.obsavel.vcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.audio.SoundPoolManager;
import app.camera.CameraRecorder;
import app.camera.media.UserPrefs;
import app.camera.store.PreviewView;
import app.config.FileManager;
import app.config.FxManager;
import fx.Tunable;
import privacy.PrivacyConfig;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() throws InterruptedException {
        // the start's ad request, which could drop a preference this test writes
        MusicActivityNewTest.startRequestsEnded();
        // a phone with a back camera mounted at 90 degrees and a front one at 270
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Ids 0 (back) and 1 (front) are the values the switch test expects from
        // getLastOpenedCameraId.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Every test starts on the back camera; the switch test leaves isFrontCamera true, and
        // without this reset that static would carry into later tests.
        CameraActivity.isFrontCamera = false;
        // previewTexture is private and static, so it is cleared by reflection and no earlier
        // activity's texture reaches this one.
        ReflectionHelpers.setStaticField(CameraActivity.class, "previewTexture", null);
        // the engine's state of an earlier test: a capture or a recording that no codec took
        PreviewView.needCaptureVideo = false;
        // A new recorder drops any recordRequested or recording flag that the recording test left
        // set.
        PreviewView.cameraRecorder = new CameraRecorder();
    }

    /** one frame of the render loop, as the engine's GL thread draws it */
    private static void drawFrame(CameraActivity camera) {
        // renderProcess is private to the render engine; setting its scale and rate is what runs a
        // frame here, as the later changes to IS_PREVIEW_STARTED and captureFrames show.
        Tunable renderProcess = ReflectionHelpers.getField(preview(camera).renderEngine, "renderProcess");
        renderProcess.setScale(0.04f);
        renderProcess.setRate(0.04f);
    }

    private static PreviewView preview(CameraActivity camera) {
        // The activity's private preview field, whose instance fields the tests read.
        return ReflectionHelpers.getField(camera, "preview");
    }

    /** the sounds the shared sound pool has played */
    private static int soundsPlayed() {
        // Both the pool and the shadow's playedSounds list are private, and the count is global,
        // so tests compare it before and after an action instead of expecting zero.
        SoundPool pool = ReflectionHelpers.getField(SoundPoolManager.getInstance(), "soundPool");
        return ReflectionHelpers.<List<?>>getField(shadowOf(pool), "playedSounds").size();
    }

    @Test
    public void thePreviewIsSizedFromTheCameraAndTurnsToTheFront() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            // the shadow camera previews at 320x240 or 640x480 and takes pictures up to 800x600:
            // the preview nearest the 320x470 screen, recording within 720p, the largest photo
            assertEquals("320x240", CameraActivity.defaultSize.toString());
            assertEquals("640x480", CameraActivity.pictureSize.toString());
            assertEquals("800x600", CameraActivity.pictureSize2.toString());
            assertEquals(1, CameraActivity.cameraStatus);
            // Camera id 0 is the back camera added in setUp, which matches isFrontCamera being
            // false.
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            // 90 is the back camera's mounting orientation from setUp.
            assertEquals(90, CameraActivity.displayRotation);
            // With a 90-degree rotation the preview width takes the camera size's height: 240 for
            // the 320x240 preview.
            assertEquals(CameraActivity.defaultSize.getHeight(), CameraActivity.previewWidth);
            // The preview counts as started only after a frame is drawn, not when setup() returns.
            assertEquals(0, CameraActivity.IS_PREVIEW_STARTED);
            drawFrame(c.get());
            assertEquals(1, CameraActivity.IS_PREVIEW_STARTED);
            assertTrue(CameraActivity.surfaceReady);

            // Switching opens camera 1, the front one; displayRotation stays 90 even though that
            // camera reports 270, and the preview stays started without another frame.
            c.get().findViewById(R.id.btn_switch).performClick();
            assertTrue(CameraActivity.isFrontCamera);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            assertEquals(90, CameraActivity.displayRotation);
            assertEquals(1, CameraActivity.IS_PREVIEW_STARTED);
        }
    }

    @Test
    public void theShutterAsksThePreviewForAPictureWithItsSound() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            // Counting before the click keeps sounds played during setup out of the comparison.
            int played = soundsPlayed();
            c.get().findViewById(R.id.btn_capture).performClick();
            assertEquals(played + 1, soundsPlayed());
            // The picture is taken on the next drawn frame: after it, needCaptureVideo is false
            // and one frame waits in captureFrames.
            drawFrame(c.get());
            // the frame is captured for the strip-by-strip readback that saves the photo
            assertFalse(PreviewView.needCaptureVideo);
            assertEquals(1, ReflectionHelpers.<List<?>>getField(preview(c.get()), "captureFrames").size());
        }
    }

    @Test
    public void recordingGoesToANewVideoOfTheCameraFolderUntilStopped() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            View record = c.get().findViewById(R.id.btn_record);
            // The first click picks a new .mp4 path under the camera video folder and only
            // requests recording; the recorder's recording flag is set during the next frame.
            record.performClick();
            assertTrue(CameraActivity.lastFilePath.startsWith(FileManager.getCameraVideoDir()));
            assertTrue(CameraActivity.lastFilePath.endsWith(".mp4"));
            assertTrue(ReflectionHelpers.<Boolean>getField(PreviewView.cameraRecorder, "recordRequested"));
            try {
                // This frame makes the encoders and sets recording; the NullPointerException that
                // follows on the host is caught so the test can go on to check the flag.
                drawFrame(c.get());
            } catch (NullPointerException noInputSurface) {
                // the encoders are made; the host's video codec gives no input surface for EGL
            }
            assertTrue(ReflectionHelpers.<Boolean>getField(PreviewView.cameraRecorder, "recording"));
            // The second click stops the recording, which clears recordRequested.
            record.performClick();
            assertFalse(ReflectionHelpers.<Boolean>getField(PreviewView.cameraRecorder, "recordRequested"));
        }
    }

    @Test
    public void aChosenFilterGoesToThePreviewAndALockedOneStaysOff() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            GridView filters = c.get().findViewById(R.id.filter_list);
            // Position 1 picks the second filter; the preview stores the effect id that
            // FxManager.mapEffectId gives for that index, not the index itself.
            filters.performItemClick(null, 1, 1);
            int chosen = ReflectionHelpers.getField(preview(c.get()), "cameraEffectId");
            assertEquals(FxManager.mapEffectId(1), chosen);
            // index 3 (Sierra) is locked for a user without the subscription
            View sierra = filters.getAdapter().getView(3, null, filters);
            assertEquals(View.VISIBLE, sierra.findViewById(R.id.itemLock).getVisibility());
            // Clicking the locked filter must leave the earlier effect id in place and open
            // MaterialPlayOrAdActivity instead.
            filters.performItemClick(null, 3, 3);
            assertEquals(chosen, (int) ReflectionHelpers.getField(preview(c.get()), "cameraEffectId"));
            Intent upsell = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MaterialPlayOrAdActivity.class.getName(), upsell.getComponent().getClassName());
            // The default of -1 tells a missing extra apart from the expected 0.
            assertEquals(0, upsell.getIntExtra("fromType", -1));
        }
    }

    @Test
    public void theButtonsAreOnScreenBelowThePreviewAndTheFilterStrip() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            // The decor view's height is the window's bottom edge, which every button must fit
            // above.
            View root = c.get().getWindow().getDecorView();
            int[] at = new int[2];
            assertTrue(c.get().findViewById(R.id.camera_preview).getHeight() > 0);
            for (int id : new int[] {R.id.btn_album, R.id.btn_capture, R.id.btn_record, R.id.btn_switch}) {
                View button = c.get().findViewById(id);
                button.getLocationInWindow(at);
                // getLocationInWindow puts the top edge in at[1]; top plus height beyond the
                // window height would mean the button is cut off at the bottom.
                assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= root.getHeight());
                assertTrue(button.isClickable());
            }
        }
    }

    @Test
    public void lowerQualitySettingsPickSmallerPhotoAndVideoSizes() {
        // Both qualities are stored before the activity is built because the sizes are chosen as
        // it starts; at quality 2 the photo and video sizes drop to 320x240, the smallest the
        // shadow camera offers.
        UserPrefs.setPhotoQuality(RuntimeEnvironment.getApplication(), 2);
        UserPrefs.setVideoQuality(RuntimeEnvironment.getApplication(), 2);
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            assertEquals("320x240", CameraActivity.pictureSize.toString());
            assertEquals("320x240", CameraActivity.pictureSize2.toString());
        }
    }

    @Test
    public void theFirstStartAsksForConsentAndThenSettingsOffersToDeleteIt() {
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class).setup()) {
            // The consent dialog appears on the first start without any click, so the latest
            // dialog is that one.
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent.isShowing());
            consent.findViewById(R.id.bt_dialog_ok).performClick();
            assertTrue(PrivacyConfig.getInstance().isAgreed(c.get()));
        }
        // A settings screen built after consent shows the delete-consent row, so the agreement
        // outlives the camera screen.
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.ln_setting_delete_privacy).getVisibility());
        }
    }
}
