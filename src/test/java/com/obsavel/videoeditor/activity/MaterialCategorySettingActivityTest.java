/*
 * Follows downloaded music from the store toolbar into MaterialCategorySettingActivity, where a
 * row can be previewed and removed. The test first sets up what a finished download leaves behind:
 * a FileDownloadDao log row, the unpacked audio file under the music download folder and a
 * MusicDatabase history entry for that file. It then checks three things. Play starts PlayService
 * with the file's path, and pausing the service puts the row back at rest. Removing the row
 * deletes the file, the log row and the history entry, which happens later and is polled.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.playable;
import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.config.FileManager;
import app.music.MusicInfo;
import app.ralrivan.FileDownloadDao;
import app.ralrivan.MusicDatabase;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.MaterialServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MaterialCategorySettingActivityTest {

    @Test
    public void theStoreToolbarOpensTheDownloadedMusicToListPreviewAndRemove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store activity built below loads from MaterialServerStandIn, so the server is
        // started before any activity is built.
        MaterialServerStandIn.start();
        // a music material the download engine has finished: its log row and its unpacked audio
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = "201";
        bean.materialName = "Still Water";
        bean.materialType = 7;
        bean.sFilePath = FileManager.getMusicDownloadDir();
        bean.state = 3;
        // With these fields saved, the settings list shows this material as its single row, as the
        // count of 1 below expects.
        new FileDownloadDao(app).saveLog(bean);
        // The audio sits in "<materialID>material/audio.mp3" under the log's sFilePath, the same
        // path that PlayService later receives.
        File audio = new File(bean.sFilePath, "201material/audio.mp3");
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        MusicInfo used = new MusicInfo();
        used.path = audio.getPath();
        // A history row for the same path lets the test check that removal also clears recent
        // music.
        new MusicDatabase(app).insert(used);

        Intent opened;
        try (ActivityController<MaterialCategoryActivity> store = Robolectric.buildActivity(MaterialCategoryActivity.class).setup()) {
            store.get().findViewById(R.id.action_material_settings).performClick();
            // The store's controller is closed before the settings screen is built from the
            // captured intent.
            opened = shadowOf(store.get()).getNextStartedActivity();
        }
        assertEquals(MaterialCategorySettingActivity.class.getName(), opened.getComponent().getClassName());
        try (ActivityController<MaterialCategorySettingActivity> c = Robolectric.buildActivity(MaterialCategorySettingActivity.class, opened).setup()) {
            ListView list = c.get().findViewById(R.id.listview_material_setting);
            waitFor("downloaded music listed", () -> list.getCount() == 1);
            // A fresh row from the adapter is enough to fire that row's click handlers.
            View row = list.getAdapter().getView(0, null, list);

            row.findViewById(R.id.rl_play_setting_item).performClick();
            Intent play = shadowOf(app).getNextStartedService();
            assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
            assertEquals("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY", play.getAction());
            assertEquals(audio.getPath(), ((MusicInfoBean) play.getSerializableExtra("musicInfoBean")).getMusic_path());
            // the preview plays; pausing it puts the row back at rest
            playable(audio.getPath());
            // Start ids 1 and 2 number the play command and the pause command sent to the same
            // service instance.
            ServiceController<PlayService> player = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
            player.withIntent(new Intent(play).setAction("com.xvideos.music.ACTION_MEDIA_PLAY_PAUSE")).startCommand(0, 2);
            // Idling the main looper delivers the row update that the pause causes.
            shadowOf(Looper.getMainLooper()).idle();
            // At rest the row shows its tag group view and hides its time view; both are found by
            // tags built from material id 201.
            assertEquals(View.VISIBLE, list.findViewWithTag("tv_tag_group201").getVisibility());
            assertEquals(View.GONE, list.findViewWithTag("rl_time201").getVisibility());

            row.findViewById(R.id.btn_remove_emoji_setting_item).performClick();
            // Removal asks for confirmation; the row leaves the adapter at once, while the
            // deletion of file, log and history finishes later and is polled.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            assertEquals(0, list.getAdapter().getCount());
            waitFor("files and records removed", () -> !audio.exists());
            waitFor("log row removed", () -> new FileDownloadDao(app).getLogByMaterialId(201) == null);
            waitFor("history removed", () -> new MusicDatabase(app).queryRecentMusic(0, 50).stream().noneMatch(m -> m.path.equals(audio.getPath())));
        }
    }
}
