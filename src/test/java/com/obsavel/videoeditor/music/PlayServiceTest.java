/*
 * Drives PlayService through start commands whose actions play, pause, seek and stop a
 * MusicInfoBean. Events from the static callback are recorded in heard as text such as progress
 * 201. Each test registers its path with playable first so the shadow MediaPlayer can prepare it,
 * and idles the main looper after a play or a seek. tearDown clears the static callback so a later
 * service cannot write into a finished test's list.
 */
package com.obsavel.videoeditor.music;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import app.music.load.MusicLoadListener;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    /**
     * Events in arrival order, each an event name and a material id; assertions print the whole
     * list on failure.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Turns each callback into a string with the material id; buffering updates are ignored.
     */
    private final MusicLoadListener listener = new MusicLoadListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, MusicInfoBean bean) {
        }

        @Override
        public void onProgress(MusicInfoBean bean) {
            heard.add("progress " + bean.getMaterialID());
        }

        @Override
        public void onPause(MusicInfoBean bean) {
            heard.add("pause " + bean.getMaterialID());
        }

        @Override
        public void onResume(MusicInfoBean bean) {
            heard.add("resume " + bean.getMaterialID());
        }

        @Override
        public void onStop(int materialId) {
            heard.add("stop " + materialId);
        }

        @Override
        public void onComplete(int materialId) {
            heard.add("complete " + materialId);
        }
    };

    @After
    public void tearDown() {
        PlayService.setCallback(null);
    }

    /**
     * Builds a start Intent that carries the action and puts the bean under musicInfoBean; the
     * stop action passes null.
     */
    private static Intent action(String action, MusicInfoBean bean) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayService.class).setAction(action).putExtra("musicInfoBean", bean);
    }

    @Test
    public void aPreviewPlaysPausesAndTheServiceStopsAfterThePause() {
        playable("/music/201material/audio.mp3");
        // Material id 201 is the number that appears in every heard event; the other constructor
        // arguments are false and zero.
        MusicInfoBean song = new MusicInfoBean(201, false, "/music/201material/audio.mp3", 0, 0, 0);
        PlayService.setCallback(listener);
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class).create();
        // Start ids rise 1, 2, 3, so each command is a new start request to the same created
        // service.
        service.withIntent(action("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY", song)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("progress 201"));

        service.withIntent(action("com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE", song)).startCommand(0, 2);
        assertTrue(heard.toString(), heard.contains("pause 201"));

        service.withIntent(action("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE", null)).startCommand(0, 3);
        // Stopping the service after the pause reports stop with id 201 as the last event.
        assertEquals("stop 201", heard.get(heard.size() - 1));
    }

    @Test
    public void aSeekWhilePausedKeepsTheTrackPaused() {
        playable("/music/202material/audio.mp3");
        MusicInfoBean song = new MusicInfoBean(202, false, "/music/202material/audio.mp3", 0, 0, 0);
        // No callback is set here, so only the service's state and its player are checked.
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class).create();
        service.withIntent(action("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY", song)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(action("com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE", song)).startCommand(0, 2);
        // Sets 50 as the seek target on the bean that goes with the SEEK action while playback is
        // paused.
        song.setMusic_progress(50);
        service.withIntent(action("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK", song)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().isPaused());
        // mediaPlayer is read by reflection; both the service's flag and the player itself must
        // show paused after the seek.
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(service.get(), "mediaPlayer").isPlaying());
    }
}
