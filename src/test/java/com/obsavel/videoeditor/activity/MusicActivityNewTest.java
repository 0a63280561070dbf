/*
 * Tests the music picker activity's store page, device page and bottom player, and holds helpers
 * that MaterialMusicStoreTest also uses. waitFor polls a condition while idling the main looper.
 * playable registers a file with ShadowMediaPlayer so the fake player can open it, and
 * playerWindow finds the bottom player among the window manager's views. page switches the pager
 * and returns that page's list; tapStoreSong and rowOf find and tap a song by name. Each test
 * checks what the activity returns or plays after the user's taps.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config.FileManager;
import app.music.MusicInfo;
import app.ralrivan.MusicDatabase;

import com.obsavel.VsCommunity.Api.VsCommunityHttpRequestThread;
import com.obsavel.vcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityNewTest {

    /**
     * Checks up to 250 times, about 5 seconds of sleeps at 20 ms each. Each round idles the main
     * looper so that callbacks posted by background threads run. The final assert fails with what
     * as its message if the condition never became true.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Waits for the server requests that an application's start sent, this test's and any that an earlier
     * test's start left running. The ad request opens "user_info" with MODE_MULTI_PROCESS on its own thread,
     * which may reload the file from disk while the test commits a value and so drop that value.
     */
    public static void startRequestsEnded() throws InterruptedException {
        // Repeats the full scan until one pass finds no live request thread, since a thread can
        // start while another is being joined.
        for (boolean running = true; running; ) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof VsCommunityHttpRequestThread && thread.isAlive()) {
                    thread.join();
                    running = true;
                }
            }
        }
    }

    public static void playable(String path) {
        // MediaInfo takes a duration of 60000 ms and no preparation delay. That duration is why
        // the chosen sound's end_time is 60000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** the window the bottom player added over the activity */
    public static View playerWindow(Activity activity) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // The player window is the added view that contains an OK button.
            if (view.findViewById(R.id.bt_dialog_ok) != null) {
                return view;
            }
        }
        throw new AssertionError("no player window");
    }

    private static ListView page(MusicActivityNew activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vp_music);
        // Switching the pager and idling creates that page's fragment view. The fragment list
        // index is taken to match the page index.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.choosevideo_listview);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((MusicInfo) list.getItemAtPosition(i)).name)) {
                return i;
            }
        }
        // -1 when no item has that name, which waitFor in tapStoreSong keeps polling on.
        return -1;
    }

    /** waits until the store page lists the song, then taps its row; gives the row's view */
    private static View tapStoreSong(MusicActivityNew activity, String name) throws InterruptedException {
        ListView store = page(activity, 0);
        waitFor(name + " listed", () -> rowOf(store, name) >= 0);
        int row = rowOf(store, name);
        // The row view is built directly by the adapter rather than taken from a laid-out list,
        // and it is passed to the click so the caller can inspect it.
        View rowView = store.getAdapter().getView(row, null, store);
        store.performItemClick(rowView, row, row);
        return rowView;
    }

    /** how many of the view's shown texts read text */
    private static int shown(View view, String text) {
        // A view that is not visible counts 0 for itself and its whole subtree, even if a hidden
        // child holds the text.
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    @Test
    public void aPreloadedSongChosenInTheBottomPlayerIsTheResultAndGoesToTheRecentPage() throws Exception {
        String path = FileManager.getPreloadMusicDir() + "music_preload_romantic_moonlight.aac";
        // The preset file exists only if the application copied it during startup.
        assertTrue("preset music copied at start", new File(path).exists());
        playable(path);
        try (ActivityController<MusicActivityNew> c = Robolectric.buildActivity(MusicActivityNew.class).setup()) {
            MusicActivityNew activity = c.get();
            View rowView = tapStoreSong(activity, "Romantic Moonlight");
            assertEquals("the song's name shows once in its row", 1, shown(rowView, "Romantic Moonlight"));
            View player = playerWindow(activity);
            assertEquals("Romantic Moonlight", ((TextView) player.findViewById(R.id.tv_musicsetting_name)).getText().toString());
            player.findViewById(R.id.bt_dialog_ok).performClick();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            SoundEntity sound = (SoundEntity) shadowOf(activity).getResultIntent().getSerializableExtra("item");
            assertEquals(path, sound.path);
            // Matches the 60000 ms duration given by playable.
            assertEquals(60000, sound.end_time);
        }
        List<MusicInfo> recent = new MusicDatabase(RuntimeEnvironment.getApplication()).queryRecentMusic(0, 50);
        // Read after the activity is closed: the chosen song is the first entry of the recent
        // list.
        assertEquals(path, recent.get(0).path);
    }

    @Test
    public void aPausedSongPlaysOnFromWhereItWasPaused() throws Exception {
        String path = FileManager.getPreloadMusicDir() + "music_preload_romantic_moonlight.aac";
        playable(path);
        try (ActivityController<MusicActivityNew> c = Robolectric.buildActivity(MusicActivityNew.class).setup()) {
            MusicActivityNew activity = c.get();
            tapStoreSong(activity, "Romantic Moonlight");
            View play = playerWindow(activity).findViewById(R.id.bt_musicsetting_item_play);
            MediaPlayer player = ReflectionHelpers.getField(
                    ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "player"), "mediaPlayer");
            // Advances the shadow clock 5 seconds while the preview plays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            play.performClick();
            // The first click pauses and the second resumes. A position of at least 5000 ms shows
            // playback continued from the pause and did not restart at 0.
            play.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());
            assertTrue(player.getCurrentPosition() >= 5000);
        }
    }

    @Test
    public void aSongPickedInAnotherAppIsListedByItsFileNameAndPlayed() throws Exception {
        File song = new File(FileManager.getWorkBasePath(), "picked song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            // 417 zero bytes, so the picked file is not empty.
            out.write(new byte[417]);
        }
        playable(song.getPath());
        try (ActivityController<MusicActivityNew> c = Robolectric.buildActivity(MusicActivityNew.class).setup()) {
            MusicActivityNew activity = c.get();
            ListView device = page(activity, 1);
            ((View) device.getParent()).findViewById(R.id.ll_OpenOtherApp_music).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + song.getPath())));
            // Pauses and resumes the activity before the device list is checked for the picked
            // song.
            c.pause().resume();

            assertTrue(rowOf(device, "picked song.mp3") >= 0);
            // The bottom player shows the picked song by its file name, extension included.
            assertEquals("picked song.mp3", ((TextView) playerWindow(activity).findViewById(R.id.tv_musicsetting_name)).getText().toString());
        }
    }
}
