/*
 * Checks under Robolectric that starting the application fills its static shared state, and that
 * the package's launch intent opens the camera screen with its three labelled buttons. The first
 * test reads the statics the application sets when it is created. The second test resolves the
 * launcher intent, builds the activity from it and inspects its views. The @Config screen
 * qualifier fixes the display metrics that the size assertions depend on.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.activity.CameraActivity;

import common.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * At xhdpi one dp is two pixels, so w360dp-h640dp gives the 720x1280 pixel screen asserted below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void applicationStartSetsSharedState() {
        VideoEditorApplication app = (VideoEditorApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VideoEditorApplication.getInstance());
        assertSame(app, VideoEditorApplication.g());
        assertNotNull(VideoEditorApplication.getAppContext());
        // The application's context and the one held by AppState must be the same object, so code
        // reading either one gets the same context.
        assertSame(VideoEditorApplication.appContext, AppState.context);
        assertEquals("com.obsavel.vcamera", VideoEditorApplication.appPackageName);
        assertEquals(720, VideoEditorApplication.screenWidth);
        assertEquals(1280, VideoEditorApplication.screenHeight);
        // With a 720-pixel-wide screen, isLowResDevice reports true.
        assertTrue(VideoEditorApplication.isLowResDevice());
    }

    @Test
    public void launcherOpensCameraWithItsButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obsavel.vcamera");
        // The launcher entry must name CameraActivity; if the package had no launcher activity,
        // launch would be null and this line would throw.
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        // setup() carries the activity through create, start and resume, and the
        // try-with-resources block closes the controller after the checks.
        try (ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, launch).setup()) {
            CameraActivity activity = c.get();
            assertNotNull(activity.findViewById(R.id.camera_preview));
            assertEquals("Photo", ((Button) activity.findViewById(R.id.btn_capture)).getText().toString());
            assertEquals("Video", ((Button) activity.findViewById(R.id.btn_record)).getText().toString());
            assertEquals("Album", ((Button) activity.findViewById(R.id.btn_album)).getText().toString());
        }
    }
}
