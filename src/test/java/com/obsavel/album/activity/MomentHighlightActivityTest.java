package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.album.AlbumDbManager;

import com.obsavel.vcamera.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MomentHighlightActivityTest {

    private static MediaClip clip(int mediaType, int duration) {
        MediaClip clip = new MediaClip();
        clip.path = "/sdcard/DCIM/clip" + duration;
        clip.mediaType = mediaType;
        clip.duration = duration;
        clip.startTime = 0;
        clip.endTime = duration;
        return clip;
    }

    /** a moment of two photos and a video, started as the album starts it */
    private static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        MediaDatabase moment = new MediaDatabase("/sdcard/work", "/sdcard/tmp");
        moment.getClipArray().add(clip(1, 3000));
        moment.getClipArray().add(clip(1, 3000));
        moment.getClipArray().add(clip(0, 4000));
        try (ActivityController<Activity> album = Robolectric.buildActivity(Activity.class).setup()) {
            AlbumDbManager.getInstance().startHighlight(album.get(), moment, 0, true);
            return shadowOf(album.get()).getNextStartedActivity();
        }
    }

    @Test
    public void theEditorOpensOnTheMomentWithItsLength() {
        Intent intent = started();
        assertEquals(MomentHighlightActivity.class.getName(), intent.getComponent().getClassName());
        try (ActivityController<MomentHighlightActivity> c = Robolectric.buildActivity(MomentHighlightActivity.class, intent).setup()) {
            c.get().onWindowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(c.get().findViewById(R.id.editor_seekbar));
            assertEquals("00:10", ((TextView) c.get().findViewById(R.id.tx_bar_2)).getText().toString());
        }
    }
}
