package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import app.log.AppLog;
import app.util.CrashHandler;
import common.AppState;
import fx.FxConfig;
import pay.BillingInitializer;

/**
 * The application: holds the app-wide instance, context and screen size that the screens,
 * the engine and the helpers read.
 */
public class VideoEditorApplication extends Application {
    public static VideoEditorApplication instance;
    public static Context appContext;
    public static String appPackageName;
    /** Screen size in pixels. */
    public static int screenWidth;
    public static int screenHeight;
    /** Language and country of the device, "en-US"; filled on first use by DeviceUtil. */
    public static String localeInfo;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    public static Context g() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Google Play billing needs the Play Store app. */
    public static boolean isBillingAvailable() {
        try {
            instance.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /** Devices whose screen is below full HD get 1280x720 limits. */
    public static boolean isLowResDevice() {
        return Math.min(screenWidth, screenHeight) < 1080;
    }

    /**
     * Width or height of the largest surface the engine renders: the screen, or the export frame
     * where that is larger. Read-back buffers are sized by it.
     */
    public static int getSurfaceSize(Context context, boolean isWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return isWidth ? Math.max(dm.widthPixels, FxConfig.EXPORT_WIDTH) : Math.max(dm.heightPixels, FxConfig.EXPORT_HEIGHT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AppLog.init(this);
        CrashHandler.install(this);
        AppState.context = appContext;
        AppState.application = this;
        appPackageName = getPackageName();
        AppState.packageName = appPackageName;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        AppState.screenWidth = screenWidth;
        AppState.screenHeight = screenHeight;
        new BillingInitializer().initialize(this);
    }
}
