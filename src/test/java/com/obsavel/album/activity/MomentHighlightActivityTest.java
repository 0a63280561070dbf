/*
 * Runs the moment highlight editor under Robolectric, from the album's hand-off to playback,
 * deletion, rotation and export. A test builds a moment of photo and video clips, and sometimes
 * music, then lets AlbumDbManager start the editor so the intent matches the one the app sends.
 * The open helpers first bind both audio services to instances the test holds, then create the
 * activity, give it window focus and drain the main looper. After driving views or messages, each
 * test drains the looper again. It then reads private state by reflection (clipManager,
 * mediaDatabase, player, currentClipIndex, messageHandler) or reads toasts, dialogs and started
 * intents.
 */
package com.obsavel.album.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.album.AlbumDbManager;
import app.camera.media.TimelineController;
import app.camera.store.PreviewView;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.tool.MSeekbarFm;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Every test opens its controller in try-with-resources, so each editor is closed before the next
 * test builds its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentHighlightActivityTest {

    /**
     * Builds a clip whose trim covers its whole length, from 0 to duration in ms. Callers pass 0
     * for the video and 1 for photos. The path depends only on the duration, so the two 3000 ms
     * photos share one path.
     */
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
        return started(0);
    }

    /**
     * A rate of 0 keeps the default layout, with the video last and no frame rate set.
     */
    private static Intent started(int leadingVideoRate) {
        return started(leadingVideoRate, null);
    }

    /** the same, led by a video of this frame rate when it is not 0, with this music */
    private static Intent started(int leadingVideoRate, SoundEntity music) {
        Application app = RuntimeEnvironment.getApplication();
        // The moment always holds 3000 + 3000 + 4000 = 10000 ms of clips; only where the video
        // sits depends on the rate.
        MediaDatabase moment = new MediaDatabase("/sdcard/work", "/sdcard/tmp");
        // With a frame rate the video leads, so clip 0 carries ffVideoRate; without one the video
        // is appended after the photos below.
        if (leadingVideoRate != 0) {
            MediaClip video = clip(0, 4000);
            video.ffVideoRate = leadingVideoRate;
            moment.getClipArray().add(video);
        }
        moment.getClipArray().add(clip(1, 3000));
        moment.getClipArray().add(clip(1, 3000));
        if (leadingVideoRate == 0) {
            moment.getClipArray().add(clip(0, 4000));
        }
        if (music != null) {
            moment.addSoundEntity(music);
        }
        // A plain Activity stands in as the album screen, because startHighlight only needs a
        // context to start the editor from.
        try (ActivityController<Activity> album = Robolectric.buildActivity(Activity.class).setup()) {
            AlbumDbManager.getInstance().startHighlight(album.get(), moment, 0, true);
            // The editor is never launched here; the caller gets back the intent the album would
            // have started, with the moment in its extras.
            return shadowOf(album.get()).getNextStartedActivity();
        }
    }

    private static ActivityController<MomentHighlightActivity> open() {
        return open(started());
    }

    /**
     * Each shorter overload creates the services the caller leaves out, so a test only builds the
     * ones it inspects.
     */
    private static ActivityController<MomentHighlightActivity> open(Intent intent) {
        return open(intent, Robolectric.buildService(AudioClipService.class).create().get());
    }

    private static ActivityController<MomentHighlightActivity> open(Intent intent, AudioClipService audio) {
        return open(intent, audio, Robolectric.buildService(VoiceClipService.class).create().get());
    }

    private static ActivityController<MomentHighlightActivity> open(Intent intent, AudioClipService audio, VoiceClipService voice) {
        // the audio services the editor binds once it plays, as the system creates them
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from the held service's own onBind, so whatever the editor does through
        // the binding reaches the instance a test later reads.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioClipService.class),
                new ComponentName(app, AudioClipService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VoiceClipService.class),
                new ComponentName(app, VoiceClipService.class), voice.onBind(null));
        ActivityController<MomentHighlightActivity> c = Robolectric.buildActivity(MomentHighlightActivity.class, intent).setup();
        // Window focus is reported by hand, and the looper is then drained, so work the editor
        // posts in response has run before any assertion.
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
            // The total length is 10000 ms shown as minutes and seconds, so "00:10".
            assertEquals("00:10", ((TextView) c.get().findViewById(R.id.tx_bar_2)).getText().toString());
        }
    }

    @Test
    public void theTimelineHoldsTheClipsAndFindsTheClipAtATime() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            TimelineController timeline = ReflectionHelpers.getField(c.get(), "clipManager");
            // Clips sit back to back: photo 0 to 3 s, photo 3 to 6 s, video 6 to 10 s. So 1 s
            // falls in clip 0, 4 s in clip 1, 7 s in clip 2, and clip 2 starts at 6 s.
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
            // The settings screen is started for a result, and it is sent the moment under
            // "serializableImgData".
            Intent settings = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals(SlideshowSetting.class.getName(), settings.getComponent().getClassName());
            SoundEntity song = new SoundEntity();
            song.name = "Romantic Moonlight";
            song.path = "/sdcard/music.aac";
            // The result carries the song under "sound" together with the same moment it was
            // given, as the settings screen returns them.
            Intent result = new Intent().putExtra("sound", song).putExtra("serializableImgData", settings.getSerializableExtra("serializableImgData"));
            shadowOf(c.get()).receiveResult(settings, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            SoundEntity music = ((MediaDatabase) ReflectionHelpers.getField(c.get(), "mediaDatabase")).getSoundList().get(0);
            assertEquals("/sdcard/music.aac", music.path);
            // The chosen song is fitted to the moment, so its end on the video timeline is the
            // full 10000 ms.
            assertEquals(10000, music.gVideoEndTime);

            // closed with back: nothing changes
            c.get().findViewById(R.id.rl_slide_setting).performClick();
            // A cancelled result with no data must leave the single song from the first round in
            // place, not add or drop one.
            shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(1, ((MediaDatabase) ReflectionHelpers.getField(c.get(), "mediaDatabase")).getSoundList().size());
        }
    }

    @Test
    public void backLeavesForTheHomeScreen() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            // Back finishes the editor and opens the camera screen by class name, rather than
            // returning to the album.
            c.get().findViewById(R.id.rl_back).performClick();
            assertTrue(c.get().isFinishing());
            assertEquals("com.obsavel.videoeditor.activity.CameraActivity", shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }


    private static void export(MomentHighlightActivity activity) {
        // export is offered once the player has had two seconds to build
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.rl_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMomentWithoutAFrameRateCannotBeExported() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            export(c.get());
            // started() sets no frame rate on its video, so export is refused with a toast, and
            // the assertion just below confirms that no share page is opened.
            assertEquals("This slideshow cannot be exported.",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
            assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        }
    }

    @Test
    public void anExportHandsTheMomentToTheSharePageAtTheEditorsSize() throws Exception {
        // Registers storage figures for the data directory: 5,000,000 free and available blocks
        // out of 10,000,000. Any space query the export path makes on it then sees room to spare.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10_000_000, 5_000_000, 5_000_000);
        // started(30) puts a 30 fps video first, which gives the moment the frame rate export
        // needs.
        try (ActivityController<MomentHighlightActivity> c = open(started(30))) {
            export(c.get());
            Intent share = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("com.obsavel.videoeditor.activity.ShareActivity", share.getComponent().getClassName());
            // Export type "4" and the "00:10" length travel as strings, and the preview width must
            // be a positive measured size, not the default 0.
            assertEquals("4", share.getStringExtra("exporttype"));
            assertEquals("00:10", share.getStringExtra("videoLength"));
            assertTrue(share.getIntExtra("glViewWidth", 0) > 0);
            assertNotNull(share.getSerializableExtra("serializableImgData"));
            // Once the share page has the moment, the editor finishes itself.
            assertTrue(c.get().isFinishing());

            // the share page exports it: with the stand-in library the export runs up to the engine;
            // no GL driver renders a frame here, so the engine's report of the encode the stand-in
            // refuses (message 23 to its ui handler) is sent for it
            try (ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, share).setup()) {
                TextView text = s.get().findViewById(R.id.tv_share_file);
                // Export counts as begun once PreviewView.outputMode turns true; the message below
                // is only sent after that.
                waitFor("export begun", () -> PreviewView.outputMode);
                PreviewView.uiHandler.sendEmptyMessage(23);
                waitFor("export ended", () -> "The export did not finish.".equals(text.getText().toString()));
                // After a failed export the text reports it, and the share button stays disabled
                // because there is no file to share.
                assertTrue(!s.get().findViewById(R.id.bt_share).isEnabled());
            }
        }
    }


    @Test
    public void seekingMovesThePlayHeadIntoTheClipAtThatTime() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            // the engine tells the editor the total length once it renders (message 4)
            android.os.Handler engine = ReflectionHelpers.getField(c.get(), "messageHandler");
            // The length arrives as a float in seconds in the message's obj; the seek bar maps
            // touches against it.
            engine.obtainMessage(4, 10f).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            MSeekbarFm bar = c.get().findViewById(R.id.editor_seekbar);
            // The bar is laid out 1000 px wide by hand, because nothing measures it in this test,
            // and touch positions need a real width.
            bar.layout(0, 0, 1000, 40);
            float radius = ReflectionHelpers.getField(bar, "thumbRadius");
            // The track runs from one thumb radius to width minus one radius. So three quarters
            // along is radius + (1000 - 2 × radius) × 0.75, which is 7.5 s of 10 s whatever the
            // radius is.
            float x = radius + (1000 - 2 * radius) * 0.75f;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 20, 0));
            shadowOf(Looper.getMainLooper()).idle();
            PreviewView preview = ReflectionHelpers.getField(c.get(), "player");
            assertEquals(7.5f, preview.getRenderTime(), 0.01f);
            // 7.5 s is shown truncated as "00:07", and 7.5 s lies past clip 2's start at 6 s, so
            // clip 2 becomes current.
            assertEquals("00:07", ((TextView) c.get().findViewById(R.id.tx_bar_1)).getText().toString());
            assertEquals(2, (int) ReflectionHelpers.getField(c.get(), "currentClipIndex"));
        }
    }

    /** the play head is put on the first clip through the seek bar */
    private static void playHeadOnFirstClip(MomentHighlightActivity activity) {
        // The same 1000 px layout is used; x = 10 sits at the very left of the track, well within
        // the first photo's first 3 s.
        MSeekbarFm bar = activity.findViewById(R.id.editor_seekbar);
        bar.layout(0, 0, 1000, 40);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theClipAtThePlayHeadIsDeleted() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            playHeadOnFirstClip(c.get());
            c.get().findViewById(R.id.bt_clip_delete).performClick();
            // Deleting asks first; nothing changes until the dialog's OK button is pressed.
            assertEquals("Delete this clip?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tip)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MediaDatabase moment = ReflectionHelpers.getField(c.get(), "mediaDatabase");
            assertEquals(2, moment.getClipArray().size());
            // Removing the 3000 ms first photo leaves 3000 + 4000 = 7000 ms, shown as "00:07".
            assertEquals("00:07", ((TextView) c.get().findViewById(R.id.tx_bar_2)).getText().toString());
        }
    }

    @Test
    public void theLastClipIsNotDeleted() {
        Intent intent = started();
        MediaDatabase moment = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // Removing indices 1 and 2 leaves only the first photo. The moment is put back into the
        // intent so the editor opens on this one-clip version.
        moment.getClipArray().subList(1, 3).clear();
        intent.putExtra("serializableImgData", moment);
        try (ActivityController<MomentHighlightActivity> c = open(intent)) {
            playHeadOnFirstClip(c.get());
            c.get().findViewById(R.id.bt_clip_delete).performClick();
            // With one clip left, delete shows a toast instead of the dialog, and the clip count
            // stays at 1.
            assertEquals("The slideshow needs at least one clip.",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
            assertEquals(1, ((MediaDatabase) ReflectionHelpers.getField(c.get(), "mediaDatabase")).getClipArray().size());
        }
    }

    @Test
    public void turningThePhoneRebuildsThePreviewForTheNewScreen() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            RelativeLayout preview = c.get().findViewById(R.id.rl_fx_openglview);
            // The preview container's first child is the rendered view; its layout params and
            // width are kept to compare after rotation.
            ViewGroup.LayoutParams portrait = preview.getChildAt(0).getLayoutParams();
            int portraitWidth = portrait.width;
            Configuration landscape = new Configuration(c.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Width and height in dp are swapped so the new configuration describes the same
            // screen turned sideways.
            landscape.screenWidthDp = c.get().getResources().getConfiguration().screenHeightDp;
            landscape.screenHeightDp = c.get().getResources().getConfiguration().screenWidthDp;
            // The "land" qualifier makes resources resolve as landscape, matching the
            // configuration handed to the activity.
            RuntimeEnvironment.setQualifiers("land");
            c.configurationChange(landscape);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ViewGroup.LayoutParams rotated = preview.getChildAt(0).getLayoutParams();
            assertTrue(rotated != portrait);
            // The view must get new layout params whose size differs in at least one dimension;
            // reusing the old params object fails the first check.
            assertTrue(rotated.width != portraitWidth || rotated.height != portrait.height);
        }
    }

    @Test
    public void theMusicPlaysThroughTheBoundServiceAlongTheVideo() throws Exception {
        SoundEntity music = new SoundEntity();
        music.name = "Romantic Moonlight";
        music.path = "/sdcard/music.aac";
        music.end_time = 10000;
        music.duration = 60000;
        music.gVideoEndTime = 10000;
        // Registers a 60000 ms duration for the music's data source, so the shadow player can
        // prepare that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioClipService audio = Robolectric.buildService(AudioClipService.class).create().get();
        // the service's first player has no music yet: it behaves as a device's does
        MediaPlayer first = ReflectionHelpers.getField(audio, "mediaPlayer");
        ((ShadowMediaPlayer) Shadow.extract(first)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The music is both in the moment and trimmed to the 10000 ms video, so the editor hands
        // it to the held audio service.
        try (ActivityController<MomentHighlightActivity> c = open(started(0, music), audio)) {
            // Polls for about three seconds, 150 rounds of 20 ms. Each round advances the looper's
            // clock and also sleeps in real time, so work on other threads can set the data
            // source.
            for (int i = 0; i < 150 && !DataSource.toDataSource(music.path).equals(source(audio)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertEquals(DataSource.toDataSource(music.path), source(audio));
        }
    }

    @Test
    public void theVoicePlaysThroughTheBoundServiceAlongTheVideo() throws Exception {
        SoundEntity voice = new SoundEntity();
        voice.name = "voice";
        voice.path = "/sdcard/voice.aac";
        voice.end_time = 5000;
        voice.duration = 5000;
        voice.gVideoEndTime = 5000;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = started();
        MediaDatabase moment = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // a voice recorded over the moment
        ReflectionHelpers.setField(moment, "voiceList", new ArrayList<>(Collections.singletonList(voice)));
        intent.putExtra("serializableImgData", moment);
        VoiceClipService service = Robolectric.buildService(VoiceClipService.class).create().get();
        // As with music, the first player is made to act like a device's when called in the wrong
        // state.
        MediaPlayer first = ReflectionHelpers.getField(service, "mediaPlayer");
        ((ShadowMediaPlayer) Shadow.extract(first)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        try (ActivityController<MomentHighlightActivity> c = open(intent, Robolectric.buildService(AudioClipService.class).create().get(), service)) {
            for (int i = 0; i < 150 && !DataSource.toDataSource(voice.path).equals(source(service)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertEquals(DataSource.toDataSource(voice.path), source(service));
        }
    }

    private static DataSource source(Object service) {
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        // Gives null while the service has no player, so the wait loops keep polling instead of
        // throwing.
        return player == null ? null : ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource();
    }


    @Test
    public void playAndPauseSwitchThePreview() {
        try (ActivityController<MomentHighlightActivity> c = open()) {
            // the preview plays once it is built: a tap pauses it, the next plays it again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            PreviewView preview = ReflectionHelpers.getField(c.get(), "player");
            // Before any tap, the player reports isPlaybackStalled() as true.
            assertTrue(preview.isPlaybackStalled());
            View play = c.get().findViewById(R.id.bt_video_play);
            play.performClick();
            // The first tap shows the play drawable and clears the stalled state; the second tap
            // below shows pause and sets it again.
            assertEquals(R.drawable.btn_fm_play_select, shadowOf(play.getBackground()).getCreatedFromResId());
            assertTrue(!preview.isPlaybackStalled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            play.performClick();
            assertEquals(R.drawable.btn_fm_pause_select, shadowOf(play.getBackground()).getCreatedFromResId());
            assertTrue(preview.isPlaybackStalled());
        }
    }
}
