/*
 * Starts the app process and keeps its global state. onCreate fills the static fields the rest of
 * the app reads (instance, context, package, screen and export limits, language, version), then
 * initialises the image loader, billing, preset music and ads. The static helpers answer questions
 * about the build, the device and the installed apps. The instance keeps the material download
 * bookkeeping and wraps the image loader. Most statics are valid only after onCreate, so code that
 * runs before it must not read them.
 */
package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.camera.ad.DownloadListener;
import app.camera.ad.TaskController;
import app.camera.media.UserPrefs;
import app.config.FileManager;
import app.image.DisplayOptions;
import app.log.AppLog;
import app.log.Prefs;
import app.util.CrashHandler;
import app.util.DeviceUtil;
import app.util.FileUtils;
import imageloader.LoadFailure;
import listener.ImageLoadListener;
import common.AppState;
import fx.FxConfig;
import pay.BillingInitializer;

/**
 * The application: holds the app-wide instance, context and screen size that the screens,
 * the engine and the helpers read.
 */
public class VideoEditorApplication extends Application {
    /**
     * Set at the very start of onCreate; null before that.
     */
    public static VideoEditorApplication instance;
    public static Context appContext;
    /**
     * The package name, read by the version checks below.
     */
    public static String appPackageName;
    /** Screen size in pixels. */
    public static int screenWidth;
    public static int screenHeight;
    /** Largest frame the editor renders and exports: 1920x1080, 1280x720 on low-res devices. */
    public static int videoMaxWidth;
    public static int videoMaxHeight;
    /** 0 while no export is running */
    public static int exportFlag;
    /** Language and country of the device, "en-US"; filled on first use by DeviceUtil. */
    public static String localeInfo;
    /** Language of the device, "en", "zh"... */
    public static String language;
    /**
     * The app's version code, which keys the once-per-version preset copy.
     */
    public static int versionCode;
    /** this app's page on Google Play */
    public static String googlePlayUrl;
    /** the store channel the app was built for (manifest UMENG_CHANNEL) */
    public static String channelName;
    /** switches the app's own ads off */
    public static boolean adsDisabled;
    /** the app's own promoted apps, from the ads request at start, marked when installed */
    public static List<MySelfAdResponse.HomeAppListBean> mySelfAdList = new Vector<>();
    public static String versionName;

    /** Material downloads by material id: the download log, loaded by TaskController.restoreTasks. */
    public Hashtable<String, SiteInfoBean> taskList = new Hashtable<>();
    /** Download state of each material id, as the material lists show it (0-5, MaterialMusicAdapter). */
    private final Map<String, Integer> materialStateMap = new Hashtable<>();
    /**
     * Vector and Hashtable synchronize each call, so download threads and the UI can use these
     * collections without extra locking.
     */
    private final List<String> downloadedMaterialIds = new Vector<>();
    /**
     * Created on first use by getTaskController.
     */
    private TaskController taskController;
    /** Told of every material download's progress, end and failure, as well as the download service. */
    public DownloadListener materialListener;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    /**
     * Same object as getInstance, typed as Context.
     */
    public static Context g() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Google Play billing needs the Play Store app; so does the app's page there. */
    public static boolean isBillingAvailable() {
        // When this is false, BillingManager.queryPurchases reports 1.
        return isAppInstalled("com.android.vending");
    }

    /** Leaves the screen for the home screen, the camera. */
    public static void exitToHome(Activity activity) {
        // CLEAR_TOP closes every screen above a camera screen already in the task; the caller is
        // finished either way.
        activity.startActivity(new Intent(activity, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    /** VIP removes the ads. */
    public static boolean isAdsSupported() {
        // Reads the VIP flag from UserPrefs on every call, so a purchase takes effect without a
        // restart.
        return !UserPrefs.isVip(instance);
    }

    /** Labs and lite builds carry ".labs" and ".lite" in their package name. */
    public static boolean isNormalVersion() {
        return !isLabsVersion() && !isLiteVersion();
    }

    public static boolean isLabsVersion() {
        // appPackageName is set in onCreate; before that, these checks throw a
        // NullPointerException.
        return appPackageName.endsWith(".labs");
    }

    public static boolean isLiteVersion() {
        return appPackageName.endsWith(".lite");
    }

    public static boolean isGooglePlayChannel() {
        // channelName defaults to GOOGLEPLAY when the manifest meta-data is absent, so such builds
        // count as Google Play.
        return "GOOGLEPLAY".equals(channelName);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // A package the system does not know raises NameNotFoundException, which here means
            // not installed.
            instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can skip work for a screen that is gone.
        return activity == null || activity.isDestroyed();
    }

    /** Devices whose screen is below full HD get 1280x720 limits. */
    public static boolean isLowResDevice() {
        // The shorter side decides, so orientation does not matter: 1080x2400 is not low-res, and
        // 720x1600 is.
        return Math.min(screenWidth, screenHeight) < 1080;
    }

    /**
     * Width or height of the largest surface the engine renders: the screen, or the export frame
     * where that is larger. Read-back buffers are sized by it.
     */
    public static int getSurfaceSize(Context context, boolean isWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each axis is taken on its own: the larger of the screen's pixels and FxConfig's export
        // size along that axis.
        return isWidth ? Math.max(dm.widthPixels, FxConfig.EXPORT_WIDTH) : Math.max(dm.heightPixels, FxConfig.EXPORT_HEIGHT);
    }

    public Hashtable<String, SiteInfoBean> getTaskList() {
        return taskList;
    }

    public Map<String, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public List<String> getDownloadedMaterialIds() {
        return downloadedMaterialIds;
    }

    /**
     * synchronized so that threads asking at the same moment share one controller rather than each
     * making its own.
     */
    public synchronized TaskController getTaskController() {
        if (taskController == null) {
            taskController = new TaskController(this);
        }
        return taskController;
    }

    /** Shows the image at url in the view, with the options' placeholder until it is there. */
    public void displayImage(String url, ImageView imageView, DisplayOptions options) {
        // options must not be null here, since its options field is read directly.
        ImageLoader.getInstance().displayImage(url, imageView, options.options);
    }

    /** Loads the image at url, telling the listener how it goes. */
    public void loadImage(String url, DisplayOptions options, final ImageLoadListener listener) {
        // A null options falls back to the loader's defaults.
        ImageLoader.getInstance().loadImage(url, options == null ? null : options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The loader's fail type is matched to LoadFailure.FailReason by constant name;
                // valueOf throws IllegalArgumentException if no constant has that name.
                listener.onLoadingFailed(imageUri, view, new LoadFailure(LoadFailure.FailReason.valueOf(failReason.getType().name()), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * The preloaded songs by key, from assets/music/preload_music.json: isShow ("1" to list it),
     * lang, fileName (in assets/music, copied to FileManager.getPreloadMusicDir()), artist, songId,
     * duration (ms), musicName.
     */
    public static Map<String, Map<String, String>> getPreloadMusicMap() {
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = instance.getAssets().open("music/preload_music.json")) {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                    new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        } catch (Exception e) {
            AppLog.error("VideoEditorApplication", "preload music: " + e);
            // An empty map on any failure, so callers that iterate it find no songs.
            return new Hashtable<>();
        }
    }

    /**
     * Copies the preset materials the app ships into their folders, once per version unless
     * asked again. Only music is shipped; themes, fx, stickers and subtitles have none.
     */
    public void initPresetMaterials(boolean music, boolean theme, boolean fx, boolean sticker, boolean subtitle) {
        // The Prefs flag is stored with the version code, so each new version copies the songs
        // once again.
        if (music && !Prefs.isSaveMusicThemeRaw(this, versionCode)) {
            // The folder must exist before the FileOutputStreams below can create files in it.
            new File(FileManager.getPreloadMusicDir()).mkdirs();
            for (Map<String, String> song : getPreloadMusicMap().values()) {
                // The file name is appended to the directory string as it is.
                File dst = new File(FileManager.getPreloadMusicDir() + song.get("fileName"));
                try (InputStream in = getAssets().open("music/" + song.get("fileName"));
                     OutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // A song that fails is logged and skipped; the rest are still copied.
                    AppLog.error("VideoEditorApplication", "preload music " + dst + ": " + e);
                }
            }
            // Set even when some copies failed, so those are not retried until the version
            // changes.
            Prefs.setSaveMusicThemeRaw(this, true, versionCode);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that static helpers going through instance work for the rest of onCreate.
        instance = this;
        appContext = getApplicationContext();
        FileManager.initExternalRoot();
        // Loads the native MobileFXV2 library before any engine code can call into it; a missing
        // library ends start-up with UnsatisfiedLinkError.
        System.loadLibrary("MobileFXV2");
        AppLog.init(this);
        CrashHandler.install(this);
        AppState.context = appContext;
        AppState.application = this;
        appPackageName = getPackageName();
        googlePlayUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        // The channel comes from manifest meta-data, with GOOGLEPLAY as the default.
        channelName = FileUtils.getMetaData(this, "UMENG_CHANNEL", "GOOGLEPLAY");
        AppState.packageName = appPackageName;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size is captured once, in the orientation the app starts in; it is not updated on
        // rotation here.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        AppState.screenWidth = screenWidth;
        // Example: a 720x1280 screen is low-res and gets 1280x720; a 1080x1920 screen gets
        // 1920x1080.
        videoMaxWidth = isLowResDevice() ? 1280 : 1920;
        videoMaxHeight = isLowResDevice() ? 720 : 1080;
        AppState.screenHeight = screenHeight;
        language = DeviceUtil.getLanguage();
        versionCode = DeviceUtil.getVersionCode(this);
        versionName = DeviceUtil.getVersionName(this);
        // The image loader is initialised here, before displayImage or loadImage can be called.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new BillingInitializer().initialize(this);
        // Only the music presets are requested; the Prefs flag makes this do nothing after the
        // first start of a version.
        initPresetMaterials(true, false, false, false, false);
        AdsInitUtil.initAllAds(this, new Handler(Looper.getMainLooper()));
    }
}
