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
import app.camera.media.TimelineController;

import com.obsavel.vcamera.R;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

    private static ActivityController<MomentHighlightActivity> open() {
        ActivityController<MomentHighlightActivity> c = Robolectric.buildActivity(MomentHighlightActivity.class, started()).setup();
        c.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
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

    @Test
    public void theTimelineHoldsTheClipsAndFindsTheClipAtATime() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            TimelineController timeline = ReflectionHelpers.getField(c.get(), "clipManager");
            assertEquals(3, timeline.getTimelineData().getVideoClipList().size());
            assertEquals(10f, timeline.getTimelineData().getDuration(), 1e-3f);
            assertEquals(0, timeline.getClipIndexAtTime(1f));
            assertEquals(1, timeline.getClipIndexAtTime(4f));
            assertEquals(2, timeline.getClipIndexAtTime(7f));
            assertEquals(6f, timeline.getClipStartTime(2), 1e-3f);
        }
    }

    @Test
    public void theChosenMusicComesBackFromTheSlideshowSettings() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            c.get().findViewById(R.id.rl_slide_setting).performClick();
            Intent settings = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals(SlideshowSetting.class.getName(), settings.getComponent().getClassName());
            SoundEntity song = new SoundEntity();
            song.name = "Romantic Moonlight";
            song.path = "/sdcard/music.aac";
            Intent result = new Intent().putExtra("sound", song).putExtra("serializableImgData", settings.getSerializableExtra("serializableImgData"));
            shadowOf(c.get()).receiveResult(settings, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            SoundEntity music = ((MediaDatabase) ReflectionHelpers.getField(c.get(), "mediaDatabase")).getSoundList().get(0);
            assertEquals("/sdcard/music.aac", music.path);
            assertEquals(10000, music.gVideoEndTime);

            // closed with back: nothing changes
            c.get().findViewById(R.id.rl_slide_setting).performClick();
            shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(1, ((MediaDatabase) ReflectionHelpers.getField(c.get(), "mediaDatabase")).getSoundList().size());
        }
    }

    @Test
    public void backLeavesForTheHomeScreen() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            c.get().findViewById(R.id.rl_back).performClick();
            assertTrue(c.get().isFinishing());
            assertEquals("com.obsavel.videoeditor.activity.CameraActivity", shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

}
