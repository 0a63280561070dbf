/*
 * Hosts the album screens in one content view and swaps fragments by integer id, which
 * FragmentFactory turns into instances. changeFragment records the outgoing fragment's id and
 * arguments on its own stack of BackStackEntry objects, and popBackStack, onBackPressed and the
 * toolbar navigation button pop that stack to rebuild earlier screens. The exception is the image
 * detail fragment on Lollipop and later, which is added to the fragment manager's own back stack
 * with a shared-element transition and popped there. A side drawer switches sections or opens
 * dialogs, and a camera launch mode opens a folder directly and finishes on back. Screen size and
 * image flags are published through static AppState fields, and the activity exposes itself
 * through the static instance field.
 */
package com.obsavel.album.activity;

import app.log.AppLog;
import app.log.Prefs;
import app.log.WheelProgressDialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.dialog.AboutDialog;
import app.dialog.ActivityNavigator;
import app.util.DeviceUtil;
import app.util.DialogFactory;

import album.folder.BaseFragment;
import album.folder.FragmentFactory;
import album.folder.ImageDetailFragment;

import app.album.AlbumManager;

import com.obsavel.album.service.FileScanService;
import com.obsavel.album.service.FileScanServiceProtect;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Stack;

import common.AppState;

import model.BackStackEntry;

import media.ServiceUtil;

import app.ui2.ViewInjector;

/**
 * album activity
 *
 */
public class AlbumActivity extends AppCompatActivity {

    /**
     * These view fields are package-private so that AlbumActivity_ViewBinding can assign them when
     * ButterKnife.bind runs in onCreate; they are null before that.
     */
    @BindView(R.id.contentView)
    LinearLayout contentView;
    @BindView(R.id.topSpaceView)
    RelativeLayout topSpaceView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.action_item_loading)
    RelativeLayout action_item_loading;
    @BindView(R.id.action_item_folder_list)
    RelativeLayout action_item_folder_list;
    /**
     * 文件夹列表
     */
    private LinearLayout[] folderViews;
    private Context context;
    private ImageInfo currentFolder;
    private MomentsInfo currentMoment;
    /**
     * app操作类
     */
    private AlbumManager sessionManager;
    private FragmentManager fragmentManager;
    public BaseFragment currentFragment;
    private Bundle currentArguments;
    /**
     * True when the own back stack is empty; it decides the navigation icon and whether the
     * navigation button opens the drawer instead of going back.
     */
    private boolean isRootLevel = true;
    private WheelProgressDialog loadingDialog;


    private String language;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance.
     */
    public static AlbumActivity instance;
    private static Activity hostActivity;


    /**
     * Only the first three entries reach changeFragment, because the rate, settings and about ids
     * are handled earlier in the click listener.
     */
    private int fragmentIndices[] = {1, 2, 3, 4, 5, 6};
    private int folderViewIds[] = {R.id.folderView, R.id.momentsView, R.id.favouriteView,
            R.id.settingsView, R.id.rateUSView, R.id.aboutView};
    /**
     * Both icon arrays have three entries, which is why the click loop touches icons only for i
     * below 3.
     */
    private int folderUnselectedIcons[] = {R.drawable.ic_home_guide, R.drawable.ic_home_guide,
            R.drawable.ic_home_guide};
    private int folderSelectedIcons[] = {R.drawable.ic_home_guide, R.drawable.ic_home_guide,
            R.drawable.ic_home_guide};

    /**
     * -1 means no fragment has been shown yet; changeFragment pushes nothing onto the back stack
     * while it holds -1.
     */
    private int currentFragmentId = -1;
    /**
     * Each entry holds a fragment id and its arguments, so a popped entry is rebuilt through
     * FragmentFactory rather than restored from the fragment manager.
     */
    private Stack<BackStackEntry> backStack = new Stack<>();

    public boolean isFromCameraActivity = false;
    /**
     * Set only in camera mode. While true, changeFragment sends the image detail fragment through
     * the plain replace path instead of the shared-element transition.
     */
    private boolean isShowingFolderDetail = false;

    /**
     * onCreate posts an empty message 500 ms after start; its arrival recomputes
     * AppState.hasCameraImages, which was also computed at the end of onCreate.
     */
    private Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppState.hasCameraImages = AlbumManager.getInstance().hasCameraImages(context);
        }
    };
    private Handler handler;

    /**
     * 各菜单按钮的点击事件
     */
    private OnClickListener folderClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The rate, settings and about items open dialogs or other screens and leave the
            // current selection unchanged.
            if (v.getId() == R.id.rateUSView) {
                // The first listener sends a feedback mail with a device report; the second opens
                // the app's store page.
                Dialog dialog = DialogFactory.showVerticalStarsDialog(context, getString(R.string.evaluate_title), getString(R.string.rate_please), true, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendFeedbackEmail(getString(R.string.email_report_subject), DeviceUtil.getDeviceInfoReport(AlbumActivity.this));
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // language comes from DeviceUtil.getCachedLocale in onCreate. For "zh-CN"
                        // a market URI for this package is used; otherwise the Play Store activity
                        // is targeted by class name when billing is available.
                        if (language.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        } else {
                            if (VideoEditorApplication.isBillingAvailable()) {
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                            } else {
                                intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                            }
                        }
                        // If no installed activity matches, the explicit component is cleared and
                        // the plain googlePlayUrl is used instead.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setComponent(null);
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(intent);
                    }
                });
                // The button texts are replaced after the dialog is built, so they override
                // whatever labels the dialog set.
                Button bt_ok = dialog.findViewById(R.id.bt_dialog_ok);
                bt_ok.setText(R.string.dialog_evaluate_feedback);
                Button bt_cancel = dialog.findViewById(R.id.bt_dialog_cancel);
                bt_cancel.setText(R.string.dialog_evaluate_ok);
            } else if (v.getId() == R.id.settingsView) {
                ActivityNavigator.openSettings(context);
            } else if (v.getId() == R.id.aboutView) {
                new AboutDialog(context, R.style.fade_dialog_style).show();
            } else if ("0".equals(v.getTag())) {
                for (int i = 0; i < folderViews.length; i++) {
                    if (!v.equals(folderViews[i])) {
                        ((TextView) folderViews[i].getChildAt(1)).setTextColor(Color.BLACK);
                        folderViews[i].setTag("0");
                        if (i < 3)
                            ((ImageView) folderViews[i].getChildAt(0)).setImageResource(folderUnselectedIcons[i]);
                    } else {
                        v.setTag("1");
                        ((TextView) folderViews[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.colorAccent));
                        if (i < 3)
                            ((ImageView) folderViews[i].getChildAt(0)).setImageResource(folderSelectedIcons[i]);
                        // The stack is cleared after the switch, so back from the new section
                        // leaves the activity instead of returning to screens of the previous
                        // section.
                        changeFragment(fragmentIndices[i], null, false, 2);
                        backStack.clear();
                    }
                }
            }
            // Reached for every item, so the drawer closes after a dialog or settings is opened
            // too.
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail, with the
     * subject and text prefilled.
     */
    private void sendFeedbackEmail(String subject, String content) {
        String emailTo = "help@app.example";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + emailTo));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.action_feedback_title)));
    }

    /**
     * 开启相关服务
     */
    private void startFileScanServices() {
        if (!ServiceUtil.isProcessRunning(this, getPackageName() + ":service1")) {
            startService(new Intent(this, FileScanService.class));
            AppLog.info("obsavel", "FileScanService服务开启成功了！");
        } else {
            AppLog.info("obsavel", "FileScanService服务已经在运行！");
        }
        if (!ServiceUtil.isProcessRunning(this, getPackageName() + ":service2")) {
            startService(new Intent(this, FileScanServiceProtect.class));
            AppLog.info("obsavel", "FileScanServiceProtect服务开启成功了！");
        } else {
            AppLog.info("obsavel", "FileScanServiceProtect服务已经在运行！");
        }
    }

    /**
     * 根据Index替换当前fragment
     *
     * @param indexId
     * @param arguments        bundled
     * @param addToStack
     * @param transitionAction 过度动画
     */
    public synchronized void changeFragment(int indexId, Bundle arguments, boolean addToStack, int transitionAction) {
        if (fragmentManager != null) {
            BaseFragment targetFragment = FragmentFactory.getInstance().createFragment(indexId);
            // currentFragment must already exist here, because its selectedImageView is used as
            // the shared element.
            if ((targetFragment instanceof ImageDetailFragment) && !isShowingFolderDetail
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    changeFragmentWithTransition(targetFragment, arguments, currentFragment.selectedImageView);
                } catch (Exception e) {
                    // On failure the method returns before any field is updated, so the previous
                    // fragment stays current.
                    AppLog.error("============changeFragment==", "e:" + e);
                    return;
                }
                currentFragment = targetFragment;
                currentFragmentId = indexId;
                currentArguments = arguments;
                isRootLevel = false;
                mToolbar.setNavigationIcon(R.drawable.ic_back_black);
            } else {
                // Arguments go only to a fragment that is neither added nor visible. If
                // setArguments throws IllegalStateException, they are merged into the fragment's
                // existing bundle, if it has one.
                if ((arguments != null) && (targetFragment != null) && !targetFragment.isAdded() && !targetFragment.isVisible()) {
                    try {
                        targetFragment.setArguments(arguments);
                    } catch (java.lang.IllegalStateException e) {
                        if (targetFragment.getArguments() != null) {
                            targetFragment.getArguments().putAll(arguments);
                        }
                    }
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // 0 slides left, 1 slides right, and any other value, such as the 2 every call
                // here passes, uses no animation.
                switch (transitionAction) {
                    case 0:
                        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 1:
                        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        ft.setCustomAnimations(0, 0);
                }
                // A null fragment ends the call after the transaction is begun but before commit,
                // so nothing is replaced and no state changes.
                if (targetFragment == null) return;
                ft.replace(R.id.contentView, targetFragment);
                ft.commit();
                // The entry pushed is the outgoing fragment, not the new one, so popping it later
                // returns to the screen being left now.
                if (addToStack && currentFragmentId != -1) {
                    BackStackEntry backStackEntry = new BackStackEntry();
                    backStackEntry.setFragmentId(currentFragmentId);
                    backStackEntry.setArguments(currentArguments);
                    backStack.push(backStackEntry);
                }
                currentFragment = targetFragment;
                currentFragmentId = indexId;
                currentArguments = arguments;
                // A non-empty stack shows the back icon; at the root, setNavigationIconRes shows
                // the menu icon unless the activity is in camera mode.
                if (backStack.size() > 0) {
                    isRootLevel = false;
                    mToolbar.setNavigationIcon(R.drawable.ic_back_black);
                } else {
                    isRootLevel = true;
                    setNavigationIconRes(R.drawable.ic_back_black);
                }
            }
        }
    }

    /**
     * Empties both the own back stack and the factory's fragments, so later ids are created
     * afresh.
     */
    public void clearFragmentStack() {
        // Clear the fragment factory
        backStack.clear();
        FragmentFactory.getInstance().clear();
    }

    /**
     * isFinishing guards against dismissing a dialog of a closing activity.
     */
    public void dismissLoadingDialog() {
        if (!isFinishing() && loadingDialog != null)
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public RelativeLayout getFolderListView() {
        return action_item_folder_list;
    }

    public RelativeLayout getLoadingView() {
        return action_item_loading;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * 按返回键的返回动作
     *
     * @param backTimes
     */
    public void popBackStack(int backTimes) {
        mToolbar.setVisibility(View.VISIBLE);
        // The detail screen was added through the fragment manager's own back stack, so it is
        // popped there, and backStack is not touched; the fragment that comes back becomes current
        // again.
        if ((currentFragment instanceof ImageDetailFragment) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            fragmentManager.popBackStackImmediate();
            // The first fragment in the manager's list is taken as the restored screen, and its
            // fragmentId is copied so later pushes record the right id.
            currentFragment = (BaseFragment) fragmentManager.getFragments().get(0);
            currentFragmentId = currentFragment.fragmentId;
            if (backStack.size() > 0) {
                isRootLevel = false;
                mToolbar.setNavigationIcon(R.drawable.ic_back_black);
                setToolbarTitleColor(R.color.black);
            } else {
                isRootLevel = true;
                setNavigationIconRes(R.drawable.ic_back_black);
            }
        } else {
            if (backStack != null && backStack.size() > 0) {
                if (backStack.size() >= backTimes) {
                    BackStackEntry entry = null;
                    for (int i = 0; i < backTimes; i++)
                        entry = backStack.pop();
                    changeFragment(entry.getFragmentId(), entry.getArguments(), false, 2);
                }
            }
        }

    }

    /**
     * Acts only in camera mode. The first call opens fragment 7 for currentFolder and pushes the
     * current screen; the flag then turns false, so the next call pops back to it.
     */
    public void onFolderListClick() {
        if (this.isFromCameraActivity) {
            if (isShowingFolderDetail) {
                if (currentFolder != null) {
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("folder", currentFolder);
                    arguments.putBoolean("isFromCameraActivity", this.isFromCameraActivity);
                    changeFragment(7, arguments, true, 2);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                isShowingFolderDetail = false;
            } else {
                popBackStack(1);
            }
        }
    }

    /** At the root, but for the camera's viewer, the icon is the drawer's. */
    public void setNavigationIconRes(int iconRes) {
        mToolbar.setNavigationIcon(isRootLevel && !isFromCameraActivity ? R.drawable.ic_menu : iconRes);
    }

    public void setToolbarTitleColor(int colorRes) {
        mToolbar.setTitleTextColor(getResources().getColor(colorRes));
    }

    /**
     * Show or hide top space
     * @param visible
     */
    public void setTopSpaceVisible(boolean visible){
        topSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The window gets the return and exit transitions and the fragment gets the enter transitions.
     * addToBackStack("imageDetail") is what lets popBackStackImmediate in popBackStack and
     * onBackPressed undo this replace.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void changeFragmentWithTransition(BaseFragment fragment, Bundle arguments, ImageView sharedElement) {
        getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));
        getWindow().setExitTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        fragment.setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));
        fragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        fragment.setArguments(arguments);
        fragmentManager.beginTransaction()
                .replace(R.id.contentView, fragment)
                .addToBackStack("imageDetail")
                .commit();
    }

    /**
     * Shows nothing if onCreate has not yet created the dialog.
     */
    public void showLoadingDialog() {
        if (!isFinishing() && loadingDialog != null)
            loadingDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (this.isFromCameraActivity) {
            finish();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            if ((currentFragment instanceof ImageDetailFragment) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //当ImageDetailFragment详情显示时，先隐藏viewpager
                ((ImageDetailFragment) currentFragment).hideViewPager();
                fragmentManager.popBackStackImmediate();
                currentFragment = (BaseFragment) fragmentManager.getFragments().get(0);
                currentFragmentId = currentFragment.fragmentId;
                if (backStack.size() > 0) {
                    isRootLevel = false;
                    mToolbar.setNavigationIcon(R.drawable.ic_back_black);
                } else {
                    isRootLevel = true;
                    setNavigationIconRes(R.drawable.ic_back_black);
                }
                return;
            }
            if (currentFragment.selectionMode) {
                currentFragment.exitSelectionMode();
                Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                myVibrator.vibrate(50);
            } else if (backStack != null && backStack.size() > 0) {
                BackStackEntry entry = backStack.pop();
                changeFragment(entry.getFragmentId(), entry.getArguments(), false, 2);
            } else {
                clearFragmentStack();//clear other fragment
                // The running flag is written "false" before closing; onDestroy writes the same
                // value again.
                Prefs.setAppRunningFlag(context, "false");
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity_album);
        // Views are bound first, since every later step uses the toolbar, drawer or action items.
        ButterKnife.bind(this);
        ViewInjector.AppComponent.init(getApplication());
        ViewInjector.getInstance().inject(this);
        // context is assigned here, before the delayed message that uses it can arrive.
        context = this;
        sessionManager = AlbumManager.getInstance();
        instance = this;
        handler = new Handler();
        loadingDialog = WheelProgressDialog.create(context);
        language = DeviceUtil.getCachedLocale();
        hostActivity = (Activity) context;
        // The message arrives about 500 ms later on the thread that created delayHandler and
        // recomputes AppState.hasCameraImages.
        delayHandler.sendEmptyMessageDelayed(0, 500);

        AppState.application = getApplication();
        AppState.packageName = this.getPackageName();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;


        // Each drawer item shares folderClickListener, which tells the items apart by view id.
        folderViews = new LinearLayout[folderViewIds.length];
        for (int i = 0; i < folderViewIds.length; i++) {
            folderViews[i] = findViewById(folderViewIds[i]);
            folderViews[i].setOnClickListener(folderClickListener);
        }
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The back icon set here is replaced by changeFragment once the first fragment is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_black);
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same precedence as onBackPressed, except that at the root this opens the drawer
                // instead of closing the activity.
                if (currentFragment.selectionMode) {
                    currentFragment.exitSelectionMode();
                    Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    myVibrator.vibrate(50);
                } else if (isFromCameraActivity == true) {
                    finish();
                } else if (isRootLevel) {
                    // the drawer is locked closed for swipes; this opens it
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    popBackStack(1);
                }
            }
        });

        action_item_loading.setVisibility(View.GONE);

        action_item_folder_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFolderListClick();
            }
        });

        action_item_folder_list.setVisibility(View.GONE);

        // 初始化左侧菜单
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout = findViewById(R.id.drawer);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AppLog.error("AlbumActivity", "onDrawerOpened");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AppLog.error("AlbumActivity", "onDrawerClosed");
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // Must come before the changeFragment calls below, which do nothing while fragmentManager
        // is null.
        fragmentManager = getSupportFragmentManager();
        isFromCameraActivity = getIntent().getBooleanExtra("isFromCameraActivity", false);
        int index = getIntent().getIntExtra("index", 1);
        // In camera mode fragment 9 opens on the passed folder at position 0. currentFragmentId is
        // still -1, so addToStack pushes nothing and this screen is the root.
        if (isFromCameraActivity == true) {
            isShowingFolderDetail = true;
            currentFolder = getIntent().getExtras().getParcelable("folder");
            Bundle arguments = new Bundle();
            arguments.putString("type", "folder");
            arguments.putParcelable("folder", currentFolder);
            arguments.putInt("position", 0);
            arguments.putBoolean("isFromCameraActivity", this.isFromCameraActivity);
            changeFragment(9, arguments, true, 2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // A passed moment opens fragment 10; with neither, the intent's "index" is shown,
            // defaulting to 1.
            currentMoment = getIntent().getParcelableExtra("moment");
            if (currentMoment != null) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("moment", currentMoment);
                changeFragment(10, arguments, true, 2);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                changeFragment(index, null, false, 2);
            }
        }

        //开启相关服务
        startFileScanServices();
        // Computed now and again when the delayed message arrives, so the value can change after
        // startup.
        AppState.hasCameraImages = AlbumManager.getInstance().hasCameraImages(this);


    }

    @Override
    protected void onDestroy() {
        // Clears the running flag, drops AlbumManager's image list and marks
        // AppState.isAlbumDestroyed.
        Prefs.setAppRunningFlag(context, "false");
        if (AlbumManager.getInstance().getImageInfos() != null) {
            AlbumManager.getInstance().setImageInfos(null);
        }
        AppState.isAlbumDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // menu key is consumed without action
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Menu and back return true, so the menu key is consumed and the back key is handled only
        // through onBackPressed.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getIntent().getIntExtra("index", -1);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
