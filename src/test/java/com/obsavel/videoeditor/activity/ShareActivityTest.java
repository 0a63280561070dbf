/*
 * Tests ShareActivity launched with path and exporttype extras. When the file exists, its path is
 * shown, and the share button starts a chooser around an ACTION_SEND of video/mp4 whose stream is
 * a FileProvider content Uri. When the file is missing, a message is shown and the share button is
 * disabled.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.config.FileManager;

import com.obsavel.vcamera.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void theExportedVideoIsShownAndShared() throws Exception {
        // an export in the app's folder, where the editor's exports go
        File video = new File(FileManager.getDcimAppDir(), "moment.mp4");
        // An empty file is enough for this test; the assertion fails only if the file can be
        // neither found nor created.
        assertTrue(video.exists() || video.createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", video.getPath()).putExtra("exporttype", "2");
        try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, intent).setup()) {
            assertEquals(video.getPath(), ((TextView) c.get().findViewById(R.id.tv_share_file)).getText().toString());
            c.get().findViewById(R.id.bt_share).performClick();
            Intent chooser = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the share Intent under EXTRA_INTENT, as Intent.createChooser
            // lays it out.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/mp4", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The Uri maps the DCIM app folder through the provider's external_files path, so a
            // change to getDcimAppDir or to the provider paths changes this string.
            assertEquals("content://com.obsavel.vcamera.fileprovider/external_files/DCIM/1VCamera/moment.mp4", stream.toString());
        }
    }

    @Test
    public void aMissingExportSaysSoAndSharesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", "/sdcard/none.mp4").putExtra("exporttype", "2");
        try (ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, intent).setup()) {
            assertEquals("The export did not finish.", ((TextView) c.get().findViewById(R.id.tv_share_file)).getText().toString());
            assertTrue(!c.get().findViewById(R.id.bt_share).isEnabled());
        }
    }
}
