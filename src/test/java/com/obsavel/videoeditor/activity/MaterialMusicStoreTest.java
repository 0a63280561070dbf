/*
 * Drives the music store screens end to end under Robolectric: the category grid, the tag strip, a
 * category's paged music list, the all-tags page, and the download, preview and pick paths. setUp
 * starts MaterialServerStandIn and fakes mounted external storage with free space and an active
 * Wi-Fi connection before each test. Network results arrive off the main thread, so tests poll
 * with waitFor from MusicActivityNewTest, which idles the main looper between checks. Services
 * that the screens start are not run on their own; a test takes the started intent and runs the
 * service itself. playable and playerWindow, also shared from MusicActivityNewTest, let the fake
 * MediaPlayer open a file and find the bottom player window.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.playable;
import static com.obsavel.videoeditor.activity.MusicActivityNewTest.playerWindow;
import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MaterialMusicAdapter;
import app.config.FileManager;
import app.ralrivan.FileDownloadDao;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.obsavel.videoeditor.view.TagCloudView;

import java.io.File;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.MaterialServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MaterialMusicStoreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before each test; its reports() later returns the request paths it received,
        // which the download test checks.
        MaterialServerStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so StatFs queries on it
        // report nonzero free and available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // a Wi-Fi connection as a device reports it, with its type name
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name parameter, so the field is written
        // directly on the instance.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * Builds the intent MaterialMusicActivity reads for a category. id goes into category_type and
     * pick into is_show_add_icon; the tests that expect a chosen song as the activity result pass
     * 1, the others pass 0.
     */
    private static Intent category(int id, int pick) {
        return new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
                .putExtra("material_music_tag_from", "materialMusicCategory").putExtra("category_type", id)
                .putExtra("categoryTitle", "Happy").putExtra("is_show_add_icon", pick);
    }

    /**
     * Returns the view holder of the row showing materialId, or throws AssertionError. Rows exist
     * only once the list has been measured and laid out. The 4000 px height leaves room for every
     * loaded row, and each row's tag holds its ViewHolder. aCategoryListsItsMusicPageByPage waits
     * for the second page right after this layout.
     */
    private static MaterialMusicAdapter.ViewHolder row(ListView list, int materialId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            MaterialMusicAdapter.ViewHolder holder = (MaterialMusicAdapter.ViewHolder) list.getChildAt(i).getTag();
            if (holder.material.getId() == materialId) {
                return holder;
            }
        }
        throw new AssertionError("no row of material " + materialId);
    }

    @Test
    public void theCategoriesComeFromTheServerAndOneOpensItsMusicForPicking() throws Exception {
        Intent intent = new Intent(app, MaterialCategoryActivity.class).putExtra("is_show_add_icon", 1);
        try (ActivityController<MaterialCategoryActivity> c = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup()) {
            SuperHeaderGridview grid = c.get().findViewById(R.id.gv_material_music_category);
            // one header row of two cells, then the three categories
            waitFor("categories listed", () -> grid.getList().getCount() == 5);
            // Position 2 is the first cell after the two header cells. Per the assertions below,
            // that is category 1, titled Happy.
            grid.getList().performItemClick(null, 2, 2);
            Intent opened = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals(MaterialMusicActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("category_type", 0));
            assertEquals("Happy", opened.getStringExtra("categoryTitle"));
            // The pick flag in the incoming intent is passed on to the opened music list.
            assertEquals(1, opened.getIntExtra("is_show_add_icon", 0));
        }
    }

    @Test
    public void aHeaderTagOpensThatTagsMusic() throws Exception {
        Intent intent = new Intent(app, MaterialCategoryActivity.class).putExtra("is_show_add_icon", 1);
        try (ActivityController<MaterialCategoryActivity> c = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup()) {
            RecyclerView tags = c.get().findViewById(R.id.hlv_music_tag);
            // "All tags", then the four tags
            waitFor("tags listed", () -> tags.getAdapter().getItemCount() == 5);
            // Without a measure and layout the RecyclerView binds no holders, and
            // findViewHolderForAdapterPosition would return null.
            tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            tags.layout(0, 0, 1080, 200);
            // Position 0 is "All tags", so position 2 is the second tag: id 12, named Relaxing.
            tags.findViewHolderForAdapterPosition(2).itemView.performClick();
            Intent opened = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals(MaterialMusicActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(12, opened.getIntExtra("category_type", 0));
            assertEquals("Relaxing", opened.getStringExtra("tag_name"));
        }
    }

    @Test
    public void aCategoryListsItsMusicPageByPage() throws Exception {
        try (ActivityController<MaterialMusicActivity> c = Robolectric.buildActivity(MaterialMusicActivity.class, category(1, 0)).setup()) {
            ListView list = c.get().findViewById(R.id.lv_material);
            // The first page may already hold four or more items. The exact count of 5 is checked
            // only after the next page arrives.
            waitFor("first page", () -> list.getCount() >= 4);
            row(list, 101);
            waitFor("second page", () -> list.getCount() == 5);
            // Index 4 is the fifth item, the one the second page adds.
            assertEquals("Bright Steps", ((Material) list.getItemAtPosition(4)).getMaterial_name());
        }
    }

    @Test
    public void aDownloadedSongIsUnpackedReportedAndChosenWithItsSettings() throws Exception {
        try (ActivityController<MaterialMusicActivity> c = Robolectric.buildActivity(MaterialMusicActivity.class, category(1, 1)).setup()) {
            MaterialMusicActivity activity = c.get();
            ListView list = activity.findViewById(R.id.lv_material);
            waitFor("music listed", () -> list.getCount() > 0);
            // Song 101 is a free song, so its download button queues FileDownloaderService rather
            // than opening the subscription screen.
            row(list, 101).downloadButton.performClick();
            waitFor("download queued", () -> shadowOf(app).peekNextStartedService() != null);
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(FileDownloaderService.class.getName(), download.getComponent().getClassName());
            // Robolectric only records started services, so the queued intent is run through a
            // real service instance here.
            Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);

            // the app's own external folder, not the filesystem's root
            File saved = new File(app.getExternalFilesDir(null), ".1VCamera/music/download");
            File audio = new File(saved, "101material/audio.mp3");
            // Waits until the material state map holds 3 for "101", the state that song 102's
            // setup also uses for a finished, unpacked download.
            waitFor("unpacked", () -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get("101")));
            assertTrue(audio.exists());
            assertEquals(3, new FileDownloadDao(app).getLogByMaterialId(101).state);
            // The log stores the download folder, not the audio file inside it.
            assertEquals(saved.getPath(), new FileDownloadDao(app).getLogByMaterialId(101).sFilePath);
            waitFor("success reported", () -> !MaterialServerStandIn.reports().isEmpty());
            assertTrue(MaterialServerStandIn.reports().get(0).startsWith("/musicClient/downloadSuccess.htm"));

            // Registers the unpacked file with ShadowMediaPlayer so the preview player can open
            // it.
            playable(audio.getPath());
            // Looks the row up again because the list rebuilt its rows after the download state
            // changed.
            MaterialMusicAdapter.ViewHolder holder = row(list, 101);
            assertEquals(View.VISIBLE, holder.stateIcon.getVisibility());
            holder.stateIcon.performClick();
            View settings = playerWindow(activity);
            assertEquals("Sunny Day", ((TextView) settings.findViewById(R.id.tv_musicsetting_name)).getText().toString());
            // Walks from the OK button's listener through its enclosing instance (this$0) to the
            // player and then its MediaPlayer. This is needed to check later that the preview is
            // released.
            MediaPlayer preview = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                    shadowOf((View) settings.findViewById(R.id.bt_dialog_ok)).getOnClickListener(), "this$0"), "player"), "mediaPlayer");
            settings.findViewById(R.id.bt_dialog_ok).performClick();
            // Releasing moves the shadow player to END. The check has to come after the click,
            // because the click also finishes the activity.
            assertEquals("the preview player is released", ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(preview)).getState());
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The result carries a SoundEntity whose path is the unpacked audio file, not the
            // download folder from the log.
            assertEquals(audio.getPath(), ((SoundEntity) shadowOf(activity).getResultIntent().getSerializableExtra("item")).path);
        }
    }

    @Test
    public void aDownloadedSongPreviewsItsFileFromTheList() throws Exception {
        // song 102 as its download left it: unpacked and marked finished
        File audio = new File(FileManager.getMusicDownloadDir(), "102material/audio.mp3");
        // Creates the folders and an empty file where a finished download of 102 would have left
        // it.
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        // Without state 3 in the map, the row would offer a download instead of playback.
        VideoEditorApplication.getInstance().getMaterialStateMap().put("102", 3);
        try (ActivityController<MaterialMusicActivity> c = Robolectric.buildActivity(MaterialMusicActivity.class, category(1, 0)).setup()) {
            ListView list = c.get().findViewById(R.id.lv_material);
            waitFor("music listed", () -> list.getCount() > 0);
            // Tapping the play area of a downloaded row starts PlayService with the local file's
            // path in a MusicInfoBean.
            row(list, 102).playLayout.performClick();
            Intent play = shadowOf(app).getNextStartedService();
            assertEquals(audio.getPath(), ((MusicInfoBean) play.getSerializableExtra("musicInfoBean")).getMusic_path());
            playable(audio.getPath());
            ServiceController<PlayService> player = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
            // Lets the shadow player finish preparing so that playback has begun before isPlaying
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.get().isPlaying());
        }
    }

    @Test
    public void aProSongOpensTheSubscriptionInsteadOfDownloading() throws Exception {
        try (ActivityController<MaterialMusicActivity> c = Robolectric.buildActivity(MaterialMusicActivity.class, category(1, 1)).setup()) {
            ListView list = c.get().findViewById(R.id.lv_material);
            waitFor("music listed", () -> list.getCount() > 0);
            // Song 103 is the pro song in the listing. Its download button opens
            // GooglePayListActivity instead.
            row(list, 103).downloadButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(GooglePayListActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            // No state entry for 103 means no download was begun for it.
            assertFalse(VideoEditorApplication.getInstance().getMaterialStateMap().containsKey("103"));
        }
    }

    @Test
    public void allTagsListTheirGroupsAndATagOpensItsMusic() throws Exception {
        try (ActivityController<MaterialMusicAllTagActivity> c = Robolectric.buildActivity(MaterialMusicAllTagActivity.class).setup()) {
            ListView list = c.get().findViewById(R.id.lv_material);
            waitFor("tag groups", () -> list.getCount() == 2);
            // Builds the second group's view straight from the adapter, with no layout pass.
            View group = list.getAdapter().getView(1, null, list);
            TagCloudView tags = group.findViewById(R.id.tag_cloud_view);
            assertEquals("#City", ((TextView) tags.getChildAt(1)).getText().toString());
            // Child 1 of the tag cloud reads "#City". Tapping it opens that tag's music with the
            // name minus the "#": id 22, named City.
            tags.getChildAt(1).performClick();
            Intent opened = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MaterialMusicActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(22, opened.getIntExtra("category_type", 0));
            assertEquals("City", opened.getStringExtra("tag_name"));
            assertNotNull(opened.getStringExtra("material_music_tag_from"));
        }
    }
}
