/*
 * Robolectric tests of the album screens, the scan service, the service that restarts it, and the
 * camera-to-album hand-off. They run against a TestMediaStore that setUp fills with three camera
 * media and one photo in Trip. The helpers open the activity and tap through folders, the viewer
 * and the folder picker. They advance the main looper with settle until worker threads answer.
 * Tests then check fragment ids, toolbar titles, adapter counts and the files on disk. Static
 * singletons are reset in setUp before the store is installed, because each test builds a new
 * application.
 */
package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.obsavel.album.TestMediaStore;
import com.obsavel.album.service.FileScanService;
import com.obsavel.album.service.FileScanServiceProtect;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import album.folder.FolderPickerFragment;
import album.folder.FragmentFactory;
import album.folder.ImageDetailFragment;
import album.folder.MediaGridFragment;
import app.album.AlbumDbManager;
import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private TestMediaStore store;
    private File camera1;
    private File trip;
    /**
     * Fixed once per test, so every media time is an offset from it and the scan test can derive
     * today's date string from the same value.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // the album's singletons outlive a test's application
        FragmentFactory.getInstance().clear();
        ReflectionHelpers.setStaticField(AlbumDbManager.class, "instance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(org.xutils.x.class, "databases").clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        store = TestMediaStore.install();
        // Camera media newest first are VID_3 (now-1000), IMG_2 (now-2000) and IMG_1 (now-3000),
        // at grid and pager positions 0, 1 and 2. camera1 is therefore position 2.
        camera1 = store.add("DCIM/Camera/IMG_1.jpg", now - 3000, 0);
        store.add("DCIM/Camera/IMG_2.jpg", now - 2000, 0);
        store.add("DCIM/Camera/VID_3.mp4", now - 1000, 4000);
        trip = store.add("Pictures/Trip/IMG_4.jpg", now - 5000, 0);
    }

    /** runs the screen's posted work, its animations and delays included */
    private static void settle() {
        settle(() -> true);
    }

    /** lets the album's worker threads answer until this holds (at most 5 s), then settles the screen */
    private static void settle(BooleanSupplier answered) {
        // Each round moves the main looper 20 ms of virtual time and sleeps 20 ms of real time, so
        // background threads can finish and post their results. 250 rounds make the 5 s limit.
        for (int i = 0; i < 250 && !answered.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the album did not answer in time", answered.getAsBoolean());
        // The 1500 ms run after the condition holds lets animations and delayed posts finish
        // before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** the grid of the screen shown has its items */
    private static BooleanSupplier filled(AlbumActivity album) {
        // getView is checked first because the view is null until the fragment transaction has
        // run.
        return () -> album.currentFragment.getView() != null && grid(album).getAdapter().getCount() > 0;
    }

    private static ActivityController<AlbumActivity> open() {
        ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class).setup();
        settle(filled(c.get()));
        return c;
    }

    private static GridView grid(AlbumActivity album) {
        return album.currentFragment.getView().findViewById(R.id.gridView);
    }

    /** taps the folder of this name on the folders screen */
    private static void openFolder(AlbumActivity album, String name) {
        GridView folders = grid(album);
        // The adapter's list is read by reflection so a folder can be found by name whatever its
        // row order.
        List<ImageInfo> list = ReflectionHelpers.getField(folders.getAdapter(), "folders");
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).name)) {
                folders.performItemClick(null, i, 0);
            }
        }
        // The click's posted work runs first, so settle waits on the new fragment and not on the
        // old grid.
        shadowOf(Looper.getMainLooper()).idle();
        settle(filled(album));
    }

    /** opens the viewer on the first of the camera folder's media, the newest */
    private static ImageDetailFragment openViewer(AlbumActivity album) {
        openFolder(album, "Camera");
        GridView media = grid(album);
        // A real item view is built and passed in so the click handler receives the view it would
        // get from a tap.
        media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
        settle();
        return (ImageDetailFragment) album.currentFragment;
    }

    private static String title(AlbumActivity album) {
        return album.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void theFoldersAndAFoldersMediaAreBrowsed() {
        try (ActivityController<AlbumActivity> c = open()) {
            // Two folders: Camera and Trip.
            assertEquals(2, grid(c.get()).getAdapter().getCount());
            openFolder(c.get(), "Camera");
            assertEquals("Camera", c.get().getToolbar().getTitle().toString());
            assertEquals(3, grid(c.get()).getAdapter().getCount());
        }
    }

    @Test
    public void theViewerShowsTheTappedMediaAndSwipesToTheNext() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            ViewPager pager = viewer.getView().findViewById(R.id.viewPager);
            // The pager holds all three camera media and starts on the tapped one, position 0,
            // which is VID_3.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("VID_3", title(c.get()));
            pager.setCurrentItem(1);
            settle();
            assertEquals("IMG_2", title(c.get()));
        }
    }

    @Test
    public void aFavouriteShowsInTheFavouritesUntilItIsTakenBack() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            View favourite = viewer.getView().findViewById(R.id.favouriteView);
            favourite.performClick();
            // The favourite icon is checked by the resource its drawable was built from.
            assertEquals(R.drawable.ic_favourite_photo_e, shadowOf(((android.widget.ImageView)
                    viewer.getView().findViewById(R.id.favouriteIconView)).getDrawable()).getCreatedFromResId());
            // the drawer's favourites item (the viewer's button has the same id)
            View favourites = ReflectionHelpers.<View[]>getField(c.get(), "folderViews")[2];
            favourites.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            settle(filled(c.get()));
            // Only the one favourited media is listed.
            assertEquals(1, grid(c.get()).getAdapter().getCount());

            c.get().findViewById(R.id.folderView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            settle(filled(c.get()));
            // The viewer opens on the same first media, so this click takes the favourite back.
            openViewer(c.get()).getView().findViewById(R.id.favouriteView).performClick();
            favourites.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // filled cannot be used here because the favourites grid has to end up empty.
            settle(() -> c.get().currentFragment.fragmentId == 3 && grid(c.get()).getAdapter().getCount() == 0);
        }
    }

    @Test
    public void aConfirmedDeleteRemovesTheFile() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            ((ViewPager) viewer.getView().findViewById(R.id.viewPager)).setCurrentItem(2);
            settle();
            viewer.getView().findViewById(R.id.deleteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            ViewPager pager = viewer.getView().findViewById(R.id.viewPager);
            // The delete finishes off the main thread, so the wait ends when the pager drops to
            // two pages.
            settle(() -> pager.getAdapter().getCount() == 2);
            assertFalse(camera1.exists());
            assertEquals(2, ((ViewPager) viewer.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        }
    }

    @Test
    public void aDeleteInTheMiddleShowsTheNextMedia() throws Exception {
        // IMG_0 is older than the others and becomes the last of four camera media.
        store.add("DCIM/Camera/IMG_0.jpg", now - 4000, 0);
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            ViewPager pager = viewer.getView().findViewById(R.id.viewPager);
            pager.setCurrentItem(1);
            settle();
            assertEquals("IMG_2", title(c.get()));
            viewer.getView().findViewById(R.id.deleteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // Deleting IMG_2 at position 1 leaves three pages. The pager stays at index 1, which
            // now holds IMG_1.
            settle(() -> pager.getAdapter().getCount() == 3);
            assertEquals(1, pager.getCurrentItem());
            assertEquals("IMG_1", title(c.get()));
        }
    }

    @Test
    public void aDeleteOfAFoldersLastMediaLeavesTheViewer() {
        try (ActivityController<AlbumActivity> c = open()) {
            openFolder(c.get(), "Trip");
            GridView media = grid(c.get());
            // Trip holds a single photo, so the delete empties the folder.
            media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
            settle();
            c.get().currentFragment.getView().findViewById(R.id.deleteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            settle(() -> c.get().currentFragment instanceof MediaGridFragment);
            assertFalse(trip.exists());
        }
    }

    @Test
    public void theDetailsShowTheFileAndItsRenameRenamesIt() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            ((ViewPager) viewer.getView().findViewById(R.id.viewPager)).setCurrentItem(2);
            settle();
            // The menu handler is called directly with a fake item instead of going through an
            // options menu.
            viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_details));
            android.app.Dialog details = ShadowDialog.getLatestDialog();
            // Trimmed because the view's text may carry surrounding whitespace.
            assertEquals(camera1.getAbsolutePath(), ((TextView) details.findViewById(R.id.pathView)).getText().toString().trim());
            details.findViewById(R.id.bt_dialog_rename).performClick();
            android.app.Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.fileNameView)).setText("Beach");
            rename.findViewById(R.id.bt_dialog_ok).performClick();
            settle(() -> "Beach".equals(title(c.get())));
            assertFalse(camera1.exists());
            // The new name keeps the original .jpg extension.
            assertTrue(new File(camera1.getParentFile(), "Beach.jpg").exists());
            assertEquals("Beach", title(c.get()));
        }
    }

    @Test
    public void aRenameToAForbiddenOrTakenNameIsRefused() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            ((ViewPager) viewer.getView().findViewById(R.id.viewPager)).setCurrentItem(2);
            settle();
            // The first name contains a colon; the second is the name of another camera photo.
            // Both attempts must be refused.
            for (String name : new String[]{"a:b", "IMG_2"}) {
                viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_details));
                ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_rename).performClick();
                android.app.Dialog rename = ShadowDialog.getLatestDialog();
                ((EditText) rename.findViewById(R.id.fileNameView)).setText(name);
                rename.findViewById(R.id.bt_dialog_ok).performClick();
                settle();
            }
            assertTrue(camera1.exists());
            // Two toasts were shown, and the last one is the refusal of the taken name.
            assertEquals(c.get().getString(R.string.info_enter_alert2), ShadowToast.getTextOfLatestToast());
            assertEquals(2, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void shareAndOpenWithHandTheFileOn() {
        try (ActivityController<AlbumActivity> c = open()) {
            ImageDetailFragment viewer = openViewer(c.get());
            viewer.getView().findViewById(R.id.shareView).performClick();
            // The share click starts a chooser, so the send intent is read from its EXTRA_INTENT.
            Intent share = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The media type follows the first media, VID_3, a video.
            assertEquals("video/*", share.getType());
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("VID_3.mp4"));
            viewer.getView().findViewById(R.id.editcenter).performClick();
            Intent view = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().endsWith("VID_3.mp4"));
        }
    }

    /** picks the first media of the folder shown and chooses copy or move for it */
    private static FolderPickerFragment pick(AlbumActivity album, int action) {
        GridView media = grid(album);
        // A long click on position 0 selects VID_3 before the copy or move item is chosen.
        media.getOnItemLongClickListener().onItemLongClick(media, null, 0, 0);
        ((MediaGridFragment) album.currentFragment).onOptionsItemSelected(new RoboMenuItem(action));
        settle();
        return (FolderPickerFragment) album.currentFragment;
    }

    private static void chooseFolder(FolderPickerFragment picker, int position) {
        ListView folders = picker.getView().findViewById(R.id.folderListView);
        folders.performItemClick(folders.getAdapter().getView(position, null, folders), position, 0);
    }

    @Test
    public void mediaIsCopiedToAnotherFolderAndMovedToANewOne() {
        try (ActivityController<AlbumActivity> c = open()) {
            openFolder(c.get(), "Camera");
            FolderPickerFragment picker = pick(c.get(), R.id.action_copy);
            ListView folders = picker.getView().findViewById(R.id.folderListView);
            // Three rows: the two folders plus a last row that asks for a new folder name.
            assertEquals(3, folders.getAdapter().getCount());
            List<ImageInfo> rows = ReflectionHelpers.getField(folders.getAdapter(), "folders");
            // Row order is not fixed, so Trip's position is looked up.
            int tripRow = "Trip".equals(rows.get(0).name) ? 0 : 1;
            chooseFolder(picker, tripRow);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // The wait ends when the app is back on the folder grid (id 7) and that grid has
            // items.
            settle(() -> c.get().currentFragment.fragmentId == 7 && filled(c.get()).getAsBoolean());
            assertTrue(new File(trip.getParentFile(), "VID_3.mp4").exists());
            assertEquals(7, c.get().currentFragment.fragmentId);

            picker = pick(c.get(), R.id.action_move);
            folders = picker.getView().findViewById(R.id.folderListView);
            // The last row opens the new-folder dialog.
            chooseFolder(picker, folders.getAdapter().getCount() - 1);
            AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) newFolder.findViewById(R.id.folderNameView)).setText("Best");
            newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After Best is added the adapter has one more row. Best is taken at count minus 2,
            // just above the new-folder row.
            chooseFolder(picker, folders.getAdapter().getCount() - 2);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // Best is created beside Camera, under the same parent folder.
            File moved = new File(camera1.getParentFile().getParentFile(), "Best/VID_3.mp4");
            settle(() -> c.get().currentFragment.fragmentId == 7 && filled(c.get()).getAsBoolean());
            assertTrue(moved.exists());
            assertFalse(new File(camera1.getParentFile(), "VID_3.mp4").exists());
        }
    }

    @Test
    public void theScanGroupsADaysMediaIntoAMomentWithItsCollage() throws Exception {
        // Building and starting the service runs scan once through onStartCommand.
        FileScanService service = Robolectric.buildService(FileScanService.class).create().startCommand(0, 1).get();
        // Joining the scan thread makes the database reads below wait for the whole scan.
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        List<MomentsInfo> moments = AlbumDbManager.getInstance().queryMoments();
        assertEquals(1, moments.size());
        String today = FileUtils.formatDate(now);
        assertEquals(today, moments.get(0).dateStr);
        // The three camera media share today; the Trip photo is not counted.
        assertEquals(3, moments.get(0).imageCount);
        File cover = new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/data/com.obsavel.vcamera/files/moment/moment_" + today + ".jpg");
        assertTrue(cover.exists());

        // a photo that reaches the camera folder later is scanned too, into its own day
        store.add("DCIM/Camera/IMG_5.jpg", now - 2 * 86_400_000L, 0);
        // settle lets the observer's message reach the service's handler, which starts a new scan
        // thread. The field is then read again to join that thread.
        settle();
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        assertEquals(2, AlbumDbManager.getInstance().queryMoments().size());
        try (ActivityController<AlbumActivity> c = open()) {
            c.get().findViewById(R.id.momentsView).performClick();
            settle();
            grid(c.get()).performItemClick(null, 0, 0);
            settle();
            // Tapping the first moment opens the screen with id 10, which lists that moment's
            // three media.
            assertEquals(10, c.get().currentFragment.fragmentId);
            assertEquals(3, grid(c.get()).getAdapter().getCount());
        }
    }

    @Test
    public void aLaterPhotoOfADayIsCountedInItsMoment() throws Exception {
        FileScanService service = Robolectric.buildService(FileScanService.class).create().startCommand(0, 1).get();
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        // Half a second before now keeps the photo on today, so today's moment goes from 3 to 4.
        store.add("DCIM/Camera/IMG_5.jpg", now - 500, 0);
        settle();
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        assertEquals(4, AlbumDbManager.getInstance().queryMoments().get(0).imageCount);
    }

    @Test
    public void theKeeperStartsTheScannerWhenItIsGone() {
        Robolectric.buildService(FileScanServiceProtect.class).create().startCommand(0, 1);
        // The keeper's only observable effect here is a start request for FileScanService.
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileScanService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backReturnsThroughTheScreensAndThenLeaves() {
        try (ActivityController<AlbumActivity> c = open()) {
            openFolder(c.get(), "Trip");
            assertEquals(7, c.get().currentFragment.fragmentId);
            // The first back leads from the Trip grid to the folders screen (id 1); the second
            // back finishes the activity.
            c.get().onBackPressed();
            settle();
            assertEquals(1, c.get().currentFragment.fragmentId);
            assertFalse(c.get().isFinishing());
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
        }
    }

    /** taps the toolbar's navigation button */
    private static void navigate(AlbumActivity album) {
        Toolbar toolbar = album.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is found as the toolbar's ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** runs the drawer's slide, which the frames that are not drawn here would run */
    private static void slide(DrawerLayout drawer) {
        // Fifty 20 ms rounds give the drawer one second of slide. computeScroll moves it a step
        // each time, since no frames are drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void theRootToolbarOpensTheDrawerWhoseMomentsItemShowsTheMoments() {
        try (ActivityController<AlbumActivity> c = open()) {
            DrawerLayout drawer = c.get().findViewById(R.id.drawer);
            navigate(c.get());
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            assertFalse(c.get().isFinishing());
            c.get().findViewById(R.id.momentsView).performClick();
            settle();
            slide(drawer);
            assertEquals(2, c.get().currentFragment.fragmentId);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void backFromTheViewerReachesTheGridThenTheFoldersWithReadableTitles() {
        try (ActivityController<AlbumActivity> c = open()) {
            openViewer(c.get());
            c.get().onBackPressed();
            settle(filled(c.get()));
            assertEquals(7, c.get().currentFragment.fragmentId);
            // The toolbar is white again once the app returns from the viewer.
            assertEquals(Color.WHITE, ((ColorDrawable) c.get().getToolbar().getBackground()).getColor());
            c.get().onBackPressed();
            settle(filled(c.get()));
            assertEquals(1, c.get().currentFragment.fragmentId);
        }
    }

    @Test
    public void aCopyFromTheGridAfterTheViewerEndsOnTheGrid() {
        try (ActivityController<AlbumActivity> c = open()) {
            openViewer(c.get());
            // The toolbar's navigation button leads from the viewer back to the grid, where the
            // copy then starts.
            navigate(c.get());
            settle(filled(c.get()));
            FolderPickerFragment picker = pick(c.get(), R.id.action_copy);
            List<ImageInfo> rows = ReflectionHelpers.getField(((ListView) picker.getView().findViewById(R.id.folderListView)).getAdapter(), "folders");
            chooseFolder(picker, "Trip".equals(rows.get(0).name) ? 0 : 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            settle(() -> c.get().currentFragment.fragmentId == 7 && filled(c.get()).getAsBoolean());
            assertTrue(new File(trip.getParentFile(), "VID_3.mp4").exists());
        }
    }

    @Test
    public void aDeleteInAMomentsViewerLeavesTheMoment() throws Exception {
        FileScanService service = Robolectric.buildService(FileScanService.class).create().startCommand(0, 1).get();
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        try (ActivityController<AlbumActivity> c = open()) {
            c.get().findViewById(R.id.momentsView).performClick();
            settle();
            grid(c.get()).performItemClick(null, 0, 0);
            settle(filled(c.get()));
            GridView media = grid(c.get());
            media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
            settle();
            ImageDetailFragment viewer = (ImageDetailFragment) c.get().currentFragment;
            viewer.getView().findViewById(R.id.deleteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // The wait ends once the database shows the moment's count has dropped from 3 to 2,
            // since the delete finishes off the main thread.
            settle(() -> AlbumDbManager.getInstance().queryMoments().get(0).imageCount == 2);
            c.get().onBackPressed();
            settle(filled(c.get()));
            assertEquals(2, grid(c.get()).getAdapter().getCount());
        }
    }

    @Test
    public void aMomentOpenedDirectlyIsLeftWithOneBack() throws Exception {
        FileScanService service = Robolectric.buildService(FileScanService.class).create().startCommand(0, 1).get();
        ReflectionHelpers.<Thread>getField(service, "scanThread").join();
        // The stored moment is put in the intent, so the activity opens straight on that moment
        // with no screen behind it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("moment", AlbumDbManager.getInstance().queryMoments().get(0));
        try (ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class, intent).setup()) {
            settle(filled(c.get()));
            assertEquals(10, c.get().currentFragment.fragmentId);
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void theDrawerReachesSettingsAboutAndRating() {
        try (ActivityController<AlbumActivity> c = open()) {
            c.get().findViewById(R.id.settingsView).performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            c.get().findViewById(R.id.aboutView).performClick();
            // The About item shows an AboutDialog rather than starting an activity.
            assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialog.AboutDialog);
            c.get().findViewById(R.id.rateUSView).performClick();
            assertEquals(c.get().getString(R.string.dialog_evaluate_feedback),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok)).getText().toString());
        }
    }

    @Test
    public void theCameraOpensTheAlbumOnItsNewestMedia() {
        Intent intent;
        try (ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup()) {
            camera.get().findViewById(R.id.btn_album).performClick();
            // The album is started after work off the main thread, so settle waits until a started
            // activity is queued.
            settle(() -> shadowOf(camera.get()).peekNextStartedActivity() != null);
            intent = shadowOf(camera.get()).getNextStartedActivity();
        }
        assertTrue(intent.getBooleanExtra("isFromCameraActivity", false));
        try (ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class, intent).setup()) {
            settle();
            // Opened from the camera, the album shows the viewer (id 9) on the newest media, and
            // one back leaves the activity.
            assertEquals(9, c.get().currentFragment.fragmentId);
            assertEquals("VID_3", title(c.get()));
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void deletingTheOnlyMediaOpenedFromTheCameraClosesTheAlbum() {
        // Only the store rows of IMG_1 and of every video are removed, which leaves IMG_2 as the
        // only camera media.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_data = ?", new String[]{camera1.getPath()});
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        Intent intent;
        try (ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup()) {
            camera.get().findViewById(R.id.btn_album).performClick();
            settle(() -> shadowOf(camera.get()).peekNextStartedActivity() != null);
            intent = shadowOf(camera.get()).getNextStartedActivity();
        }
        try (ActivityController<AlbumActivity> c = Robolectric.buildActivity(AlbumActivity.class, intent).setup()) {
            settle();
            assertEquals("IMG_2", title(c.get()));
            c.get().currentFragment.getView().findViewById(R.id.deleteView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            // Deleting that media leaves the camera view empty, so the wait ends when the activity
            // is finishing.
            settle(() -> c.get().isFinishing());
        }
    }

    @Test
    public void theViewerActivityShowsTheMediaItIsHanded() {
        try (ActivityController<AlbumActivity> album = open()) {
            openFolder(album.get(), "Trip");
            // The Trip grid's item list is taken as the static list the viewer activity reads.
            ImageDetailActivity.pendingImageList = ReflectionHelpers.getField(grid(album.get()).getAdapter(), "items");
        }
        // With type folder and position 0, the viewer opens on the first entry of that list.
        Intent intent = new Intent().putExtra("type", "folder").putExtra("position", 0);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ImageDetailActivity.class);
        try (ActivityController<ImageDetailActivity> c = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup()) {
            settle();
            ViewPager pager = c.get().findViewById(R.id.viewPager);
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("IMG_4", c.get().getSupportActionBar().getTitle().toString());
        }
    }
}
