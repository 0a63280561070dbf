/*
 * Shows a swipeable pager of photos and videos and lets the user favourite, share, open, rename,
 * delete or set as wallpaper the item on the current page. The caller hands over the item list and
 * a thumbnail through static fields (or, from the camera, an intent extra) plus a start position.
 * onCreate builds a PhotoPagerAdapter from these, shows the thumbnail first, and reveals the pager
 * and bars after one second. The actions read the current page index from viewPager and look the
 * item up in adapter.imageList, the state they all share. Rename and delete go through
 * AlbumManager callbacks that update AlbumDbManager records.
 */
package com.obsavel.album.activity;

import java.text.DecimalFormat;
import app.log.AppLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.album.adapter.PhotoPagerAdapter;
import binding.ScreenLayout;
import binding.BindView2;
import common.AppState;
import app.ui2.ViewInjector;
import app.log.FullWidthDialog;
import app.util.DialogFactory;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import uk.co.senab.photoview.PhotoView;
import com.obsavel.vcamera.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.FileUtils;

@ScreenLayout(R.layout.album_activity_image_detail)
public class ImageDetailActivity extends AppCompatActivity {

    /**
     * Read from the isFromCamera extra. When true, the item list comes from the intent instead of
     * pendingImageList, and back or up returns RESULT_OK and also finishes AlbumActivity.instance.
     */
    private boolean fromCamera = false;
    PhotoPagerAdapter adapter;
    /**
     * Set by the caller before starting this activity. onCreate shows it in showDetailView while
     * the pager is hidden, then sets it to null so the static field no longer holds the drawable
     * after the hand-off.
     */
    public static Drawable pendingThumbnail;
    private List<ImageDetailInfo> imageList;
    /**
     * Item list handed over by the caller through this static field. onCreate copies it into
     * imageList and clears it, so it must be set again before each launch.
     */
    public static List<ImageDetailInfo> pendingImageList;
    /**
     * From the type extra. "folder" makes onCreate read the folder parcelable, and "favourite"
     * makes un-favouriting remove the item from the pager.
     */
    private String type;
    private ImageInfo folderInfo;
    private int position;
    /**
     * This field and the other BindView2 fields stay null until ViewInjector.inject runs in
     * onCreate.
     */
    @BindView2(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Timing marks: t1 logs how long onCreate took, and t2 logs the time from the end of onCreate
     * to onResume.
     */
    private long startTime;
    private long endTime;
    @BindView2(R.id.favouriteView)
    private LinearLayout favouriteView;
    @BindView2(R.id.favouriteIconView)
    private ImageView favouriteIconView;
    @BindView2(R.id.shareView)
    private LinearLayout shareView;
    @BindView2(R.id.editcenter)
    private LinearLayout editCenterView;
    @BindView2(R.id.deleteView)
    private LinearLayout deleteView;
    @BindView2(R.id.bottomBtn)
    private LinearLayout bottomBar;
    @BindView2(R.id.toolbar)
    private Toolbar toolbar;
    @BindView2(R.id.showDetailView)
    private ImageView showDetailView;
    @BindView2(R.id.action_item_loading)
    private RelativeLayout loadingView;

    /**
     * Favourite records are looked up by file path; whether one is found decides which favourite
     * icon is shown.
     */
    private AlbumDbManager favouriteManager;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Injection must come before the toolbar setup below, because the BindView2 fields it
        // fills are used right away.
        ViewInjector.AppComponent.init(getApplication());
        ViewInjector.getInstance().inject(this);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the camera, up closes both this screen and the album list behind it and
                // reports RESULT_OK. Otherwise the screen exits through the reverse shared-element
                // transition.
                if (fromCamera) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    if (AlbumActivity.instance != null) {
                        AlbumActivity.instance.finish();
                    }
                } else {
                    supportFinishAfterTransition();
                }
            }
        });
        favouriteManager = AlbumDbManager.getInstance();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                // Any scroll movement, even a partial drag, stops playback, so a video does not
                // keep playing on a page that is being left.
                adapter.stopVideo();
            }

            @Override
            public void onPageSelected(int pagePosition) {
                adapter.stopVideo();
                AppLog.info(null, "onPageSelected_" + pagePosition);
                final ImageDetailInfo detailInfo = adapter.imageList.get(pagePosition);
                // The icon reflects whether a favourite record exists for the path of the newly
                // selected item.
                if (favouriteManager.findDetailByPath(detailInfo.path) == null) {
                    favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);
                } else {
                    favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
                }
                if (viewPager.getChildCount() > 0) {
                    for (int index = 0; index < viewPager.getChildCount(); index++) {
                        PhotoView photoView = viewPager.getChildAt(index).findViewById(
                                R.id.picView);
                        ImageDetailInfo tag = (ImageDetailInfo) photoView.getTag();
                        if (tag.equals(detailInfo)) {
                            break;
                        }
                    }
                }
                // Triggers onPrepareOptionsMenu so that the video or image menu matches the new
                // page.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                AppLog.info(null, "onPageScrollStateChanged_" + state);
            }
        });

        favouriteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                AppLog.info(null, "onClick_" + currentItem);
                ImageDetailInfo info = adapter.imageList.get(currentItem);
                // A record found by path means the item is already a favourite. If none is found,
                // the item is saved with the current time as favouriteTime and the icon changes to
                // ic_favourite_photo_e.
                ImageDetailInfo detailInfo = favouriteManager.findDetailByPath(info.path);
                if (detailInfo == null) {
                    info.imageType = 2;
                    info.favouriteTime = System.currentTimeMillis();
                    favouriteManager.saveDetail(info);
                    favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
                } else {
                    // The existing record is passed to updateDetail, and the icon switches back to
                    // ic_favourite_photo.
                    favouriteManager.updateDetail(detailInfo);
                    favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);

                    // In the favourites view the item leaves the pager. Target page: with 5 items,
                    // leaving index 4 selects 3, leaving index 1 selects 2 (counted in the
                    // shortened list), and leaving index 0 selects 0. A single item closes the
                    // screen.
                    if ("favourite".equals(type)) {
                        viewPager.removeAllViews();
                        int position = 0;
                        if (adapter.imageList.size() == 1) {
                            finish();
                        } else if (currentItem != 0) {
                            if (currentItem == adapter.imageList.size() - 1) {
                                position = currentItem - 1;
                            } else if (currentItem < adapter.imageList.size() - 1) {
                                position = currentItem + 1;
                            }
                        }
                        // The item is removed by equality, then the adapter is set again so the
                        // pager rebuilds its pages from the changed list.
                        adapter.imageList.remove(info);
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(position);
                    }
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                AppLog.info(null, "onClick_" + currentItem);
                ImageDetailInfo info = adapter.imageList.get(currentItem);
                File f = new File(info.path);
                Uri uri = Uri.fromFile(f);
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //加入权限请求
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(
                            ImageDetailActivity.this, getPackageName() + ".fileprovider", f);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                if (info.type == 0) {
                    intent.setType("video/*");

                } else {
                    intent.setType("image/*");
                }
                startActivity(Intent.createChooser(intent, getText(R.string.share_to)));
            }
        });

        editCenterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                AppLog.info(null, "onClick_" + currentItem);
                ImageDetailInfo info = adapter.imageList.get(currentItem);
                // Opens the file in an external viewer, with the MIME type chosen from the item
                // type. Nothing happens if the file is no longer on disk.
                if (info.type == 0) {
                    File f = new File(info.path);
                    if (f.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //加入权限请求
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(
                                    ImageDetailActivity.this, getPackageName() + ".fileprovider", f);
                        }
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }
                } else {
                    File f = new File(info.path);
                    if (f.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //加入权限请求
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(
                                    ImageDetailActivity.this, getPackageName() + ".fileprovider", f);
                        }
                        intent.setDataAndType(uri, "image/*");
                        startActivity(intent);
                    }
                }
            }
        });
        // Delete goes through DeleteClickListener, which asks for confirmation in a dialog before
        // anything is removed.
        deleteView.setOnClickListener(new DeleteClickListener(this));

        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the activity must be started with extras.
        fromCamera = bundle.getBoolean("isFromCamera", false);
        type = bundle.getString("type");
        // Callers must pass position. The adapter is only built when position is 0 or more, and
        // the listeners, onPause and onPrepareOptionsMenu use adapter directly.
        int position = bundle.getInt("position", -1);
        this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.toolbar_gray_back));
        loadingView.setVisibility(View.GONE);
        if ("folder".equals(type)) {
            folderInfo = bundle.getParcelable("folder");
        }
        // Takes the static hand-off list and clears the field. A camera launch then replaces it
        // with the parcelable list from the intent.
        imageList = pendingImageList;
        pendingImageList = null;
        if (fromCamera) {
            imageList = getIntent().getParcelableArrayListExtra("imageList");
        }
        if (position > -1) {
            this.position = position;
            viewPager.removeAllViews();
            adapter = new PhotoPagerAdapter(ImageDetailActivity.this, null, imageList, null,
                    position);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            ImageDetailInfo info = adapter.imageList.get(position);
            File f = new File(info.path);
            // The title is the file name without its extension, cut to 12 characters plus three
            // dots; for holiday_beach_sunset.jpg the title is holiday_beac followed by three dots.
            // The name must contain a dot, because lastIndexOf returns -1 otherwise.
            String fileName = f.getName().substring(0, f.getName().lastIndexOf("."));
            String title = fileName;
            if (title.length() > 12) {
                title = fileName.substring(0, 12) + "...";
            }
            this.getSupportActionBar().setTitle(title);
            if (favouriteManager.findDetailByPath(info.path) == null) {
                favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);
            } else {
                favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
            }
            bundle.remove("position");
        }
        // The pager and bars start hidden so only the thumbnail shows. After 1000 ms the runnable
        // reveals the pager, and because toolbar is still GONE, toggleBars(null) slides the bars
        // in.
        viewPager.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        showDetailView.setImageDrawable(pendingThumbnail);
        pendingThumbnail = null;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
                toggleBars(null);
            }
        }, 1000);
        endTime = System.currentTimeMillis();
        AppLog.info(null, "t1_" + (endTime - startTime));
        startTime = endTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        endTime = System.currentTimeMillis();
        AppLog.info(null, "t2_" + (endTime - startTime));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        adapter.stopVideo();
    }

    /**
     * Flag "1" shows the bars only if they are hidden, "0" hides them only if they are shown, and
     * null flips the current state; any other string does nothing. Only the toolbar's visibility
     * is checked, and bottomBar is set along with it in every branch.
     */
    public void toggleBars(String visibleFlag) {
        if (visibleFlag != null) {
            if ("1".equals(visibleFlag) && toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_top_down));
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_bottom_up));
            } else if ("0".equals(visibleFlag) && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                toolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_top_up));
                bottomBar
                        .startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
            }
        } else {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                toolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_top_up));
                bottomBar
                        .startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
            } else {
                toolbar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_top_down));
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_bottom_up));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromCamera) {
            setResult(Activity.RESULT_OK);
            finish();
            if (AlbumActivity.instance != null) {
                AlbumActivity.instance.finish();
            }
        } else {
            // The pager is also hidden right away, so it is not drawn while the exit transition
            // runs.
            supportFinishAfterTransition();
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated on each call, so it follows the type of the current
        // item. invalidateOptionsMenu in onPageSelected causes this to run again.
        menu.clear();
        int currentItem = viewPager.getCurrentItem();
        ImageDetailInfo info = adapter.imageList.get(currentItem);
        if (info.type == 0) {
            getMenuInflater().inflate(R.menu.album_menu_detail_video, menu);
        } else {
            getMenuInflater().inflate(R.menu.album_menu_detail_image, menu);
        }
        return true;
    }

    /**
     * Passed to the details dialog. Only a click on bt_dialog_rename records the click time and
     * opens the rename dialog.
     */
    private OnClickListener renameClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_dialog_rename) {
                AppState.lastClickTime = System.currentTimeMillis();
                showRenameDialog();
            }
        }
    };

    private OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_details) {
            int currentItem = viewPager.getCurrentItem();
            DialogFactory.showPhotoDetailDialog(ImageDetailActivity.this,
                    adapter.imageList.get(currentItem), renameClickListener);
            return true;
        } else if (itemId == R.id.action_set_wallpaper) {
            int currentItem = viewPager.getCurrentItem();
            ImageDetailInfo info = adapter.imageList.get(currentItem);
            // Offers the current image to apps that handle ACTION_ATTACH_DATA, through a chooser
            // titled with fm_set_as.
            Intent intent = new Intent();
            File f = new File(info.path);
            Uri uri = Uri.fromFile(f);
            List<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //加入权限请求
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(
                        ImageDetailActivity.this, getPackageName() + ".fileprovider", f);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(Intent.ACTION_SET_WALLPAPER, uri);
            startActivity(Intent.createChooser(intent, getText(R.string.fm_set_as)));
        }
        // The wallpaper branch has no early return, so it also reaches the superclass call.
        return super.onOptionsItemSelected(item);
    }

    private void showRenameDialog() {
        final int currentItem = viewPager.getCurrentItem();
        final ImageDetailInfo info = adapter.imageList.get(currentItem);

        // On API 19 and later, only files under the primary external storage root can be renamed.
        // For any other file a toast is shown and no dialog opens.
        if (Build.VERSION.SDK_INT >= 19) {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!info.path.startsWith(sdPath)) {
                Toast.makeText(AppState.context, R.string.info_alert5, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final File file = new File(info.path);
        // oldName is the file name without its extension. The extension is kept and added back
        // when the file is renamed.
        int index = file.getName().lastIndexOf(".");
        final String oldName = file.getName().substring(0, index);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.album_pop_rename_file, null);
        final Dialog ad = new FullWidthDialog(this, R.style.fade_dialog_style);
        ad.setContentView(v);
        TextView titleText = v.findViewById(R.id.dialog_title);
        titleText.setText(R.string.rename);
        final EditText editText = (EditText) v
                .findViewById(R.id.fileNameView);

        final Button renameButton = ad.findViewById(R.id.bt_dialog_ok);
        // The button starts disabled because the field is filled with oldName. The text watcher
        // enables it once the trimmed text is not empty and differs from oldName.
        renameButton.setEnabled(false);
        renameButton.setTextColor(getResources().getColor(R.color.main_false_color));
        renameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then its mShowing flag is forced to false. The
                // flag is set back to true only on the unchanged-name path and after renameImage
                // has been called.
                ad.dismiss();
                setDialogShowing(ad, false);
                String fileName = editText.getText().toString();
                // This check compares the raw text, while the watcher trims it, so leading or
                // trailing spaces make the name count as changed here.
                if (oldName.equals(fileName)) {
                    setDialogShowing(ad, true);
                    return;
                }
                if (fileName == null || fileName.trim().length() == 0) {
                    Toast.makeText(AppState.context, R.string.info_enter_name,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects names that contain any of the characters \ / : * ? " < > |.
                Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
                Matcher m = p.matcher(fileName);
                if (m.find()) {
                    Toast.makeText(AppState.context, R.string.info_enter_alert1,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                File newFile = new File(info.path);
                String absolutePathConf = newFile.getParent();
                String format = FileUtils.getExtension(newFile.getName());
                // The new path keeps the folder and the extension: renaming dir/a.jpg to b gives
                // dir/b.jpg. If a file already exists there, a toast is shown and the rename
                // stops.
                String absoluteFilePathNew = absolutePathConf + File.separator +
                        fileName + "." + format;
                File fileNew = new File(absoluteFilePathNew);
                if (fileNew.exists()) {
                    Toast.makeText(AppState.context, R.string.info_enter_alert2,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                final String title = fileName;
                class RenameResultCallback implements ResultCallback {

                    /**
                     * Runs after AlbumManager renames the file. info is passed as a one-element
                     * list, so its paths are updated in both the favourite and detail records, and
                     * the toolbar title is then truncated as in onCreate.
                     */
                    public void onSuccess(Object object1, Object object2) {
                        List<ImageDetailInfo> list = new ArrayList<ImageDetailInfo>();
                        list.add(info);
                        AlbumDbManager.getInstance().updateFavouritePaths(list);
                        AlbumDbManager.getInstance().updateDetailPaths(list);
                        AppState.updateFlag = 3;
                        String title2 = title;
                        if (title2.length() > 12) {
                            title2 = title2.substring(0, 12) + "...";
                        }
                        getSupportActionBar().setTitle(title2);
                        // object1 is converted to text: "1" shows the success toast, and any other
                        // value shows the failure toast.
                        String result = object1 + "";
                        if ("1".equals(result)) {
                            // 重命名成功
                            Toast.makeText(AppState.context, R.string.info_enter_alert4,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 重命名失败
                            Toast.makeText(AppState.context, R.string.info_enter_alert5,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFailure() {
                    }
                }
                AlbumManager.getInstance().renameImage(ImageDetailActivity.this, info,
                        absoluteFilePathNew, new RenameResultCallback());
                setDialogShowing(ad, true);
            }
        });

        Button cancelButton = ad.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        editText.setText(oldName);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    renameButton.setEnabled(false);
                    renameButton.setTextColor(getResources().getColor(R.color.main_false_color));
                } else {
                    String newName = editText.getText().toString().trim();
                    if (newName.equals(oldName)) {
                        renameButton.setEnabled(false);
                        renameButton.setTextColor(getResources().getColor(R.color.main_false_color));
                    } else {
                        renameButton.setEnabled(true);
                        renameButton.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }
            }
        });

        // The field is prefilled with oldName, and the cursor is placed at its end.
        editText.setSelection(editText.getText().length());

        ad.show();
    }

    // Sets the dialog's internal mShowing flag through reflection
    private void setDialogShowing(DialogInterface dialog,
                                  boolean flag) {
        try {
            // The field is looked up on the direct superclass of the dialog's runtime class, so
            // the dialog class must directly extend the class that declares mShowing. Any lookup
            // or access failure is printed and leaves the flag unchanged.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested listener that holds the activity explicitly. The confirm listener and the
     * delete callback reach the pager and adapter through this reference.
     */
    static class DeleteClickListener
            implements
            OnClickListener {
        public void onClick(View v) {
            AppState.lastClickTime = System.currentTimeMillis();
            int currentItem = this.activity.viewPager.getCurrentItem();
            AppLog.info(null, "onClick_" + currentItem);
            ImageDetailInfo info = this.activity.adapter.imageList.get(currentItem);
            // Same storage-root rule as rename: on API 19 and later, files outside external
            // storage are not deleted.
            if (Build.VERSION.SDK_INT >= 19) {
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (!info.path.startsWith(sdPath)) {
                    Toast.makeText(this.activity, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            float size = 0.0F;
            // Converts bytes to megabytes with one decimal: 2621440 bytes gives 2.5, shown in the
            // confirmation message together with the count 1.
            size += info.size / 1024.0F / 1024.0F;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String sizeText = fnum.format(size);
            String message = String.format(this.activity.getResources().getString(R.string.info_delete4), "1", sizeText);
            Activity dialogActivity = this.activity;
            // The confirm listener captures the item and its index now, so the callback later
            // works on the page that was current when delete was tapped.
            DialogFactory.showTipsDialog(dialogActivity, "", message, dialogActivity.getString(R.string.btn_delete), null, false, false, new DeleteConfirmListener(this, info, currentItem), null, null, false);
        }

        DeleteClickListener(ImageDetailActivity activity) {
            this.activity = activity;
        }

        final ImageDetailActivity activity;

        /**
         * A confirm click deletes the captured item through AlbumManager, passing a one-element
         * list that the callback reuses for the database cleanup.
         */
        static class DeleteConfirmListener
                implements
                OnClickListener
        {
            DeleteConfirmListener(DeleteClickListener clickListener,
                                                                          ImageDetailInfo info, int position) {
                this.clickListener = clickListener;
                this.info = info;
                this.position = position;
            }

            public void onClick(View v) {
                List<ImageDetailInfo> list = new ArrayList<>();
                list.add(this.info);
                AlbumManager.getInstance().deleteImages(this.clickListener.activity, list, new DeleteCallback(this, list));
            }

            final DeleteClickListener clickListener;
            final ImageDetailInfo info;
            final int position;

            static class DeleteCallback
                    implements
                    ResultCallback
            {
                /**
                 * After AlbumManager reports success, the favourite and image records for the item
                 * are deleted, the file is removed if it still exists, and AppState.deleteFlag is
                 * set to 1.
                 */
                public void onSuccess(Object object1, Object object2) {
                    AlbumDbManager.getInstance().deleteFavourites(this.images);
                    AlbumDbManager.getInstance().deleteImages(this.images, true, this.confirmListener.clickListener.activity);
                    File f = new File(this.confirmListener.info.path);
                    if (f.exists()) {
                        f.delete();
                    }
                    AppState.deleteFlag = 1;
                    this.confirmListener.clickListener.activity.viewPager.removeAllViews();
                    // Next page, computed as in favourite removal: with 5 items, deleting index 4
                    // selects 3, deleting index 1 selects 2 (counted in the shortened list), and
                    // deleting index 0 selects 0. With one item left the screen closes through
                    // onBackPressed, so a camera launch also finishes the album list.
                    int position = 0;
                    if (this.confirmListener.clickListener.activity.adapter.imageList.size() == 1) {
                        this.confirmListener.clickListener.activity.onBackPressed();
                    } else if (this.confirmListener.position != 0) {
                        if (this.confirmListener.position == this.confirmListener.clickListener.activity.adapter.imageList
                                .size() - 1) {
                            position = this.confirmListener.position - 1;
                        } else if (this.confirmListener.position < this.confirmListener.clickListener.activity.adapter.imageList
                                .size() - 1) {
                            position = this.confirmListener.position + 1;
                        }
                    }
                    // The item is removed by equality, then the adapter is set again so the pager
                    // rebuilds its pages from the shortened list.
                    this.confirmListener.clickListener.activity.adapter.imageList.remove(this.confirmListener.info);
                    this.confirmListener.clickListener.activity.viewPager.setAdapter(this.confirmListener.clickListener.activity.adapter);
                    this.confirmListener.clickListener.activity.viewPager.setCurrentItem(position);
                }

                public void onFailure() {
                }

                DeleteCallback(
                        DeleteConfirmListener confirmListener,
                        List<ImageDetailInfo> images) {
                    this.confirmListener = confirmListener;
                    this.images = images;
                }

                final DeleteConfirmListener confirmListener;
                final List<ImageDetailInfo> images;
            }
        }
    }
}
