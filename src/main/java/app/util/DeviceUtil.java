/*
 * Collects device, system and app facts for the rest of the app: CPU details from the kernel's
 * sysfs and /proc files, memory and storage sizes, screen dimensions, locale, network state,
 * device identifiers and the installed package's version. Most methods are independent static
 * lookups. Several keep their results in static fields, so the first successful call decides later
 * answers: screen sides, the CPU info array, version name and code, Android ID and MAC address.
 * CPU name and architecture both draw on the same cached /proc/cpuinfo parse and fall back to the
 * build ABI. The export counter combines a private preferences file with a one-time scan of the
 * app's DCIM folder, and getDeviceInfoReport joins many of the other lookups into one text block.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.log.AppLog;
import app.config.FileManager;
import fx.GLEnvState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtil {
    static String TAG = "DeviceUtil";
    /**
     * Screen sides are cached in pixels after the first lookup. Zero marks "not yet measured", so
     * initScreenSize fills both together, and neither is refreshed after a rotation or display
     * change.
     */
    private static int screenShortSide = 0;
    private static int screenLongSide = 0;
    /**
     * Holds the parsed /proc/cpuinfo as five slots. getCpuInfo fills it on its first call and
     * returns it as-is on every later call, even if that first read failed.
     */
    private static Object[] cpuInfoCache = null;
    /**
     * null and 0 act as "not loaded yet" markers for the version fields; a failed package lookup
     * leaves them unset, so the next call retries.
     */
    private static String versionName = null;
    private static int versionCode = 0;
    private static String androidId;
    private static String macAddress;

    /**
     * 获取CPU核心数
     */
    public static int getCpuCoreCount() {
        /**
         * 过滤出型号为CPUXX的核心
         */
        class CpuCoreFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Only names made of "cpu" followed by exactly one digit match, so cpu0 through
                // cpu9 count, while entries such as cpufreq or cpuidle are skipped.
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // Counts matching entries under the sysfs CPU directory. A null listing gives 0, while an
        // exception falls through to the value 1 returned below.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFilter());
            // Return the number of cores (virtual CPU devices)
            return files != null ? files.length : 0;
        } catch (Exception e) {
            // Default to return 1 core
        }
        return 1;
    }

    /**
     * 获取SDK版本
     *
     * @return Build.VERSION.SDK_INT
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppPackageName(Context context) {
        // Starts with a fixed default name, which is also returned when the package manager
        // reports an empty name or throws.
        String packageName = "com.obsavel.vcamera";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            if (null == packageName || packageName.length() == 0)
                packageName = "com.obsavel.vcamera";
        } catch (Exception e) {
            packageName = "com.obsavel.vcamera";
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * @return Android product
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取运营商、网络类型及手机类型信息
     *
     * @param context
     * @return
     */
    public static String getPhoneInfo(Context context) {
        // Builds three newline-terminated "key:value" lines, e.g. "opName:noSimCard\nnetWork
        // type:wifi\nphone type:GSM\n" on a GSM device with no operator name that is on Wi-Fi. A
        // null context yields an empty string.
        String phoneInfo = "";
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String netMobileType = "unknow";

        String simOperatorName = telephonyManager.getNetworkOperatorName();
        if (null == simOperatorName || simOperatorName.length() == 0) {
            phoneInfo += "opName:noSimCard\n";
        } else {
            phoneInfo += "opName:" + simOperatorName + "\n";
        }

        // A connected Wi-Fi network takes precedence over the cellular type. Only when Wi-Fi is
        // not connected is the radio's network type mapped, and any type outside the listed cases
        // keeps "unknow".
        boolean isWifiConnected = isWifiConnected(context);
        if (isWifiConnected) {
            netMobileType = "wifi";
        } else {
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netMobileType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netMobileType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netMobileType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netMobileType = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netMobileType = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netMobileType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netMobileType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netMobileType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netMobileType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netMobileType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netMobileType = "IDEN";
                    break;
                default:
                    break;
            }
        }
        phoneInfo += "netWork type:" + netMobileType + "\n";

        String phone_type = "unknow";
        // Only GSM and CDMA phone types get names; every other type, including no radio, reports
        // "unknow".
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:

                phone_type = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phone_type = "CDMA";
                break;
            default:
                break;
        }
        phoneInfo += "phone type:" + phone_type + "\n";
        return phoneInfo;
    }

    /**
     * 获取系统版本
     *
     * @return Android版本描述字符串
     */
    public static String getAndroidVersionName() {
        String versionDes;
        // Maps API levels 1 to 23 to fixed release labels; any other level, including everything
        // above 23, falls to the default label.
        switch (Build.VERSION.SDK_INT) {
            case 1:
                versionDes = "Android 1.0";
                break;
            case 2:
                versionDes = "Android 1.1 Petit Four";
                break;
            case 3:
                versionDes = "Android 1.5 Cupcake";
                break;
            case 4:
                versionDes = "Android 1.6 Donut";
                break;
            case 5:
                versionDes = "Android 2.0 Éclair";
                break;
            case 6:
                versionDes = "Android 2.0.1 Éclair";
                break;
            case 7:
                versionDes = "Android 2.1 Éclair";
                break;
            case 8:
                versionDes = "Android 2.2 - 2.2.3 Froyo";
                break;
            case 9:
                versionDes = "Android 2.3 - 2.3.2 Gingerbread";
                break;
            case 10:
                versionDes = "Android 2.3.3 - 2.3.7 Gingerbread";
                break;
            case 11:
                versionDes = "Android 3.0 Honeycomb";
                break;
            case 12:
                versionDes = "Android 3.1 Honeycomb";
                break;
            case 13:
                versionDes = "Android 3.2 Honeycomb";
                break;
            case 14:
                versionDes = "4.0 - 4.0.2 Ice Cream Sandwich";
                break;
            case 15:
                versionDes = "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
                break;
            case 16:
                versionDes = "Android 4.1 Jelly Bean";
                break;
            case 17:
                versionDes = "Android 4.2 Jelly Bean";
                break;
            case 18:
                versionDes = "Android 4.3 Jelly Bean";
                break;
            case 19:
                versionDes = "Android 4.4 KitKat";
                break;
            case 20:
                versionDes = "Android 4.4W";
                break;
            case 21:
                versionDes = "Android 5.0 Lollipop";
                break;
            case 22:
                versionDes = "Android 5.1 Lollipop";
                break;
            case 23:
                versionDes = "Android 6.0 Marshmallow";
                break;
            default:
                versionDes = "Android 6.0+";
                break;
        }
        return versionDes;
    }


    /**
     * 获取当前屏幕宽度
     *
     * @param ctx 上下文
     * @return 当前屏幕宽度
     */
    public static int getScreenWidth(Context ctx) {
        // Width follows the current orientation, unlike getScreenShortSide, which gives the same
        // value in portrait and landscape.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取当前屏幕高度
     *
     * @param ctx 任务Activity
     * @return 当前屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(Activity ctx) {
        return ctx.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获取当前APP版本号
     *
     * @param ctx
     * @return
     */
    public static int getVersionCode(Context ctx) {
        // Caches the first successful lookup in a static field. Until one succeeds, the method
        // returns 0 and queries the package manager again on every call.
        if (versionCode == 0) {
            try {
                versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 获取当前APP版本名称
     *
     * @param ctx
     * @return
     */
    public static String getVersionName(Context ctx) {
        // Same pattern as getVersionCode, with null as the not-loaded marker; a failed lookup
        // returns null.
        if (versionName == null) {
            try {
                versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * 获取系统内部存储空间
     *
     * @return 系统内部存储空间
     */
    public static long[] getInternalStorageInfo() {
        // Returns bytes as {total, available} for the data partition. Total comes from
        // getInternalTotalSize; available is free blocks times block size, e.g. 1,000,000 blocks
        // of 4096 bytes give 4,096,000,000.
        long[] data = new long[2];
        data[0] = 0;
        long total = getInternalTotalSize();

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        data[1] = availableBlocks * blockSize;

        data[0] = total;
        return data;
    }

    /**
     * 获取外部存储空间
     *
     * @return 外部存储空间
     */
    public static long[] getExternalStorageInfo() {
        // Both slots stay 0 unless shared storage reports the mounted state, so callers see {0, 0}
        // for missing or read-only storage.
        long[] data = new long[2];
        data[0] = 0;
        data[1] = 0;
        String state = Environment.getExternalStorageState();
        // 判断外部存储是否可行
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            data[0] = totalBlocks * blockSize;
            data[1] = availableBlocks * blockSize;
        }

        return data;
    }

    /**
     * 获得屏幕较短边
     *
     * @param context
     * @return
     */
    public static int getScreenShortSide(Context context) {
        // Measures lazily on first use. One call fills both sides, so calling either getter first
        // is enough.
        if (screenShortSide == 0) {
            initScreenSize(context);
        }
        return screenShortSide;
    }

    /**
     * 获得屏幕较长边
     *
     * @param context
     * @return
     */
    public static int getScreenLongSide(Context context) {
        if (screenLongSide == 0) {
            initScreenSize(context);
        }
        return screenLongSide;
    }

    /**
     * 获取系统内部存储总空间
     *
     * @return 系统内部存储总空间
     */
    public static long getInternalTotalSize() {
        // Total bytes of the data partition, computed as block count times block size.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;

    }

    /**
     * 获得系统总内存,单位为B
     *
     * @return 系统总内存
     */
    public static String getTotalMemoryText(Context context) {
        // Passes getTotalMemory's byte count to FileUtils.formatSize with 1073741824 (2^30) as the
        // second argument.
        return FileUtils.formatSize(getTotalMemory(context), 1073741824L);
    }

    /**
     * 获得系统总内存,单位为B
     *
     * @return 系统总内存
     */
    public static long getTotalMemory(Context context) {
        // Reads only the first line of /proc/meminfo, expected as "MemTotal:   3867608 kB".
        // Splitting on whitespace gives ["MemTotal:", "3867608", "kB"], and field 1 times 1024
        // gives 3,960,430,592 bytes.
        long totalMemorySize = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            String firstLine = reader.readLine();// meminfo
            String[] fields = firstLine.split("\\s+");
            int i = 0;
            int len = fields.length;
            // Logs each whitespace-separated field, using the whole first line as the log tag.
            while (i < len) {
                String num = fields[i];
                AppLog.info(firstLine, num + "\t");
                i++;
            }

            totalMemorySize = Long.valueOf(fields[1]) * 1024; // 获得系统总内存，单位B
            reader.close();

        } catch (Exception e) {
        }

        // Stays 0 when any step above throws, e.g. an unreadable file or a non-numeric second
        // field.
        return totalMemorySize;
    }

    /**
     * 获取系统XXG数值
     *
     * @param context
     * @return
     */
    public static double getTotalMemoryGB(Context context) {
        // Returns 0 when the conversion throws; getTotalMemory itself already yields 0 on a read
        // failure.
        double gb = 0;
        try {
            gb = FileUtils.toGB(getTotalMemory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gb;
    }

    /**
     * 初始化屏幕宽高
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static void initScreenSize(Context context) {
        // Takes the default display's current width and height and stores the larger as the long
        // side and the smaller as the short side. Both 1080x1920 and 1920x1080 give short 1080 and
        // long 1920. Equal sides take the else branch and give both fields the same value.
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        if (width < height) {
            screenLongSide = height;
            screenShortSide = width;
        } else {
            screenLongSide = width;
            screenShortSide = height;
        }
    }

    /**
     * 是否是指定的手机系统，如 HTC HTL22 :<org.apache.harmony.javax.security.auth.login.
     * AppConfigurationEntry$
     * Option@4529c2f0>MIUI/JXD-AD1001+transembed+573378+release-keys
     * Dalvik/1.6.0 (Linux; U; Android 4.0.3; HTL22 Build/IML77)
     *
     * @param osName
     * @return 是否指定手机系统
     */
    public static boolean isSpecialOS(String osName) {
        // Matches case-insensitively against the VM's http.agent system property, which holds a
        // build string like the one shown above. A null agent or a null name gives false.
        String http_agent = System.getProperty("http.agent");
        AppLog.info(TAG, "isSpecialOS specifyOSName:" + osName + " agent:" + http_agent);
        return http_agent != null && osName != null && http_agent.toUpperCase().contains(osName.toUpperCase());
    }

    /**
     * 是否Pad
     *
     * @param context
     * @return 是否Pad
     */
    public static boolean isTablet(Context context) {
        // A device counts as a tablet only when all three tests pass: the screen size class is
        // large or above, pixel width divided by density is at least 600, and telephony reports no
        // phone radio. For example, 1600 pixels at density 2.0 gives 800, which passes the width
        // test, but a device with a GSM radio is still treated as a phone.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean layoutSizeIsLargeOrXlarge = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float widthInInches = dm.widthPixels / dm.density;
        AppLog.info(TAG, "width=" + dm.widthPixels + "---height=" + dm.heightPixels + "---density=" + dm.density);
        boolean this_is_tablet = layoutSizeIsLargeOrXlarge && (widthInInches >= 600) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
        if (this_is_tablet) {
            AppLog.info(TAG, "this is tablet!");
        } else {
            AppLog.info(TAG, "this is phone!");
        }
        return this_is_tablet;
    }

    /**
     * Wifi是否连接
     *
     * @param ctx
     * @return
     */
    public static boolean isWifiConnected(Context ctx) {
        // Scans every network the connectivity service knows and returns true on the first whose
        // type name is exactly "WIFI" and which is connected. A null context, missing service or
        // null list all give false.
        if (ctx != null) {
            ConnectivityManager mConnectivity = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivity != null) {
                NetworkInfo[] info = mConnectivity.getAllNetworkInfo();

                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 设备硬件隐藏属性
     *
     * @return
     */
    public static String getDeviceHardware() {
        // Brand and hardware names are joined with no separator between them.
        return android.os.Build.BRAND + Build.HARDWARE;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备信息
     *
     * @param c
     * @return
     */
    public static String getDeviceInfoReport(Activity c) {
        // Storage figures are gathered and formatted before the try block, so they are computed
        // even when the package lookup fails; in that case the whole report is an empty string.
        long[] internalData = getInternalStorageInfo();
        String internalCapacity = Formatter.formatFileSize(c, internalData[0]);
        String internalAvailable = Formatter.formatFileSize(c, internalData[1]);
        long[] externalData = DeviceUtil.getExternalStorageInfo();
        String externalCapacity = Formatter.formatFileSize(c, externalData[0]);
        String externalAvailable = Formatter.formatFileSize(c, externalData[1]);
        String strres = "";
        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(c.getApplication().getPackageName(), 0);
            strres += "";
            strres += "\n\n--------------------------------------------\n";
            strres += "App Version:" + pi.versionName + "\n";
            strres += "Android Version:" + Build.VERSION.RELEASE + "\n";
            strres += "Device Model:" + Build.BRAND + "-" + Build.MODEL + "\n";
            // Screen size comes from static fields on the application class rather than from this
            // class's cached sides, and GPU text comes from the GLEnvState fields. These lines
            // show whatever those fields hold when the report is built.
            strres += "Device Width:" + VideoEditorApplication.screenWidth + "\n";
            strres += "Device Height:" + VideoEditorApplication.screenHeight + "\n";
            strres += "Device CPU:" + getCpuName() + "\n";
            strres += "Device GPU:" + GLEnvState.glVersion + "  " + GLEnvState.glExtensions + "\n";
            strres += "Device Capacity:" + internalCapacity + "\n";
            strres += "Device Avaliable:" + internalAvailable + "\n";
            strres += "Device Capacity(SD Card):" + externalCapacity + "\n";
            strres += "Device Avaliable(SD Card):" + externalAvailable + "\n";
            strres += "--------------------------------------------\n";
            // The report ends with a string resource appended after the closing dashed line.
            strres += c.getString(R.string.email_report_tail);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strres;
    }

    /**
     * 获取真实屏幕高度
     *
     * @return 真实屏幕高度，获取失败时为0
     */
    public static int getRealScreenHeight(Activity context) {
        // Calls Display.getRealMetrics through reflection and returns its height in pixels. Any
        // failure, such as the method not existing, leaves the result at 0.
        int ScreenHeight = 0;
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            ScreenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ScreenHeight;
    }

    /**
     * 获取当前系统当前的locale信息
     *
     * @return
     */
    public static String getLanguage() {
        // Returns only the language code of the application's configured locale, without the
        // country.
        return VideoEditorApplication.getInstance().getResources().getConfiguration().locale
                .getLanguage();
    }

    /**
     * 获取当前系统当前的locale信息
     *
     * @return
     */
    public static String getCachedLocale() {
        // Builds "language-country", e.g. "zh-CN", from the application's locale only while the
        // shared field on the application class is empty, then reuses it. Later locale changes are
        // not picked up here.
        if (TextUtils.isEmpty(VideoEditorApplication.localeInfo)) {
            Locale locale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
            VideoEditorApplication.localeInfo = locale.getLanguage() + "-" + locale.getCountry();
        }
        return VideoEditorApplication.localeInfo;
    }

    public static String getLocale(Context context) {
        try {
            Locale locale;
            // A null context falls back to the application instance's resources. If anything
            // throws, the cached value from the application class is returned instead, which may
            // still be empty.
            if (context == null) {
                locale = VideoEditorApplication.getInstance().getResources()
                        .getConfiguration().locale;
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            return locale.getLanguage() + "-" + locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            return VideoEditorApplication.localeInfo;
        }
    }

    /**
     * 当前APP的Sd导出总数
     *
     * @param context
     */
    public static void updateExportCount(Context context) {
        // Sets the stored count in one of three ways. With no stored value and no matching files
        // it becomes 1. With no stored value but files up to part N it becomes N + 1, e.g. files
        // marked part 3 and part 7 give 8. With a stored value it is incremented, e.g. 4 becomes
        // 5.
        if (context == null) {
            return;
        }
        int filesCount = 0;
        SharedPreferences prefs = context.getSharedPreferences("export", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The folder scan runs only while the key is missing, so it stops once the first commit
        // below creates the key.
        if (!prefs.contains("export_LocalVideo_count")) {
            findLocalVideoFiles(context);
            filesCount = getMaxPartNumber(matchedFileNames);
        }
        if (!prefs.contains("export_LocalVideo_count") && filesCount == 0) { //如果sp不存在且sd卡无文件，则创建sp且设为1
            edit.putInt("export_LocalVideo_count", 1);
        } else if (!prefs.contains("export_LocalVideo_count") && filesCount != 0) {//如果sp不存在且sd卡有文件，则创建sp且添加导出总数+1
            edit.putInt("export_LocalVideo_count", filesCount + 1);
        } else if (prefs.contains("export_LocalVideo_count")) {
            // The -1 default cannot be used here, because the key's presence was just checked.
            int export_LocalVideo_count = prefs.getInt("export_LocalVideo_count", -1);
            edit.putInt("export_LocalVideo_count", export_LocalVideo_count + 1);
        }
        // commit writes synchronously, so the new count is stored before the method returns.
        edit.commit();

    }

    /**
     * 当前APP的已导出数据
     *
     * @param context
     * @return
     */
    public static int getExportCount(Context context) {

        // A missing key reads as 1, the same value updateExportCount writes on its first run when
        // no files match.
        SharedPreferences prefs = context.getSharedPreferences("export", Context.MODE_PRIVATE);
        if (prefs.contains("export_LocalVideo_count")) {
            return prefs.getInt("export_LocalVideo_count", -1);
        } else {
            return 1;
        }

    }

    /**
     * 视频是否支持
     *
     * @param filePath
     * @return
     */
    public static boolean isVideoSupported(String filePath) {
        // Tests support by asking the platform for a mini video thumbnail. A non-null bitmap means
        // the file could be decoded; null or an exception means false.
        if (null == filePath) {
            return false;
        }
        //用android系统提供的sdk生成缩略图的方法，检测源视频是否支持
        AppLog.info(TAG, "videoIsSupportedOrNot filePath = " + filePath);
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
            if (bitmap != null) {
                AppLog.info(TAG, "bitmap is okay");
            } else {
                AppLog.info(TAG, "bitmap is null");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.info(TAG, "bitmap is null");
            return false;
        } finally {
            // The test bitmap is never returned, so it is recycled in finally on both the success
            // path and the early-return paths.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return true;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq, which the kernel reports in kHz, and passes the trimmed
     * text to formatFrequency. An IOException yields "N/A".
     */
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Each read converts the whole 24-byte buffer to text and appends it; the later trim
            // removes surrounding whitespace such as the trailing newline.
            while (in.read(re) != -1) {
                result += new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /**
     * Same as getMaxCpuFreq, but reads cpu0's minimum frequency.
     */
    public static String getMinCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result += new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /**
     * Reads the first line of cpu0's current scaling frequency directly rather than through a
     * child process. A missing file or read error yields "N/A".
     */
    public static String getCurrentCpuFreq() {
        String result = "";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = "N/A";
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /**
     * Treats the input as kHz. "1800000" becomes 1800 MHz, which is at least 1000, so it is
     * divided again to 1.8 and passed through MathUtil.roundDouble before "GHZ" is appended.
     * "800000" becomes "800MHZ" with any fraction cut off. "N/A" and any text that fails to parse
     * are returned unchanged.
     */
    private static String formatFrequency(String freqStr) {
        String result = freqStr;
        if (!freqStr.equalsIgnoreCase("N/A")) {
            try {
                double value = Double.valueOf(freqStr.trim());
                value = value / 1000;
                if (value >= 1000) {
                    value = value / 1000;
                    result = MathUtil.roundDouble(value, 1, 4) + "GHZ";
                } else {
                    result = (int) value + "MHZ";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Prefers the Processor value parsed from /proc/cpuinfo, then the build's primary ABI, and
     * finally the literal "ARMv7" if both are null.
     */
    public static String getCpuName() {
        String cpuName = null;
        Object[] cpuInfoArr = getCpuInfo();
        if (cpuInfoArr != null && cpuInfoArr[0] != null) {
            cpuName = cpuInfoArr[0].toString();
        } else {
            cpuName = getCpuAbi();
        }
        if (cpuName == null) {
            cpuName = "ARMv7";
        }
        AppLog.info("DeviceUtil", "DeviceUtil.getCpuName cpuName:" + cpuName);

        return cpuName;
    }

    /**
     * An ABI containing ARM or X86, in any case, is returned directly. Otherwise it tries the
     * cached cpuinfo architecture slot, then the first cpuinfo line when it starts with "ARM".
     * "ARM" is the last resort when the value is still null.
     */
    public static String getCpuArchitecture() {
        String cpuArchiName = getCpuAbi();
        if (cpuArchiName == null || (!cpuArchiName.toUpperCase().contains("ARM")
                && !cpuArchiName.toUpperCase().contains("X86"))) {
            try {
                Object[] cpuInfoArr = getCpuInfo();
                if (cpuInfoArr != null && cpuInfoArr[1] != null) {
                    cpuArchiName = cpuInfoArr[1].toString();
                }
                if (cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")) {
                    String modelName = getCpuModelName();
                    if (modelName != null && modelName.startsWith("ARM")) {
                        cpuArchiName = modelName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cpuArchiName == null) {
                cpuArchiName = "ARM";
            }
        }

        AppLog.info("DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
        return cpuArchiName;
    }

    /**
     * Splits only the first line of /proc/cpuinfo at the first colon followed by whitespace, into
     * at most two parts, and returns the text after it. For example, "Processor\t: AArch64
     * Processor rev 4" gives "AArch64 Processor rev 4". A line without that separator, or any read
     * error, returns null.
     */
    public static String getCpuModelName() {
        String cpuname = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
                AppLog.info("DeviceUtil", "DeviceUtil getCpuName[" + i + "]=" + array[i]);
            }
            cpuname = array[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuname;
    }

    /**
     * 读取/proc/cpuinfo：[0]处理器名称 [1]架构 [2]ARM版本号 [3]特性 [4]处理器个数
     */
    public static Object[] getCpuInfo() {
        // Returns the cached array on every call after the first, so /proc/cpuinfo is parsed at
        // most once per process. The array is stored before reading, so a failed read is cached
        // too, with its slots left null.
        if (cpuInfoCache != null) {
            return cpuInfoCache;
        }
        cpuInfoCache = new Object[5];
        try {
            int processorNum = 0;
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String nameProcessor = "Processor";
            String nameFeatures = "Features";
            String nameModel = "model name";
            String nameProcessor2 = "processor";
            try {
                // Slots: 0 processor name, 1 architecture ("ARM" or "INTEL"), 2 ARM version
                // number, 3 "neon" or "atom", 4 processor count. Slot 4 starts at 0 only once the
                // file has opened; slots 0 to 3 stay null unless a matching line appears.
                cpuInfoCache[4] = 0;
                while (true) {
                    String line = br.readLine();
                    AppLog.info("getCpuArchitecture", line);
                    if (line == null) {
                        break;
                    }
                    // Lines are split at every colon, and any line that does not give exactly two
                    // parts is skipped, including blank lines.
                    String[] pairs = line.split(":");
                    if (pairs.length != 2) {
                        continue;
                    }
                    String key = pairs[0].trim();
                    String val = pairs[1].trim();
                    // The capitalised "Processor" key is matched case-sensitively, so it is kept
                    // apart from the lowercase per-core "processor" index handled below.
                    if (key.compareTo(nameProcessor) == 0) {
                        try {
                            // Reads the digits right after "ARMv", e.g. "ARMv7 Processor rev 1
                            // (v7l)" gives 7. If no digit follows, parseInt throws on the empty
                            // string and slot 2 becomes 0.
                            int indexArchi = val.indexOf("ARMv") + 4;
                            String tempInt = "";
                            for (int i = indexArchi; i < val.length(); i++) {
                                String cur = val.charAt(i) + "";
                                if (cur.matches("\\d")) {
                                    tempInt += cur;
                                } else {
                                    break;
                                }
                            }
                            cpuInfoCache[2] = Integer.parseInt(tempInt);
                        } catch (Exception e) {
                            cpuInfoCache[2] = 0;
                            e.printStackTrace();
                        }
                        cpuInfoCache[0] = val;
                        cpuInfoCache[1] = "ARM";
                    } else if (key.compareToIgnoreCase(nameFeatures) == 0) {
                        // Only records neon; a Features line without it leaves slot 3 as it was.
                        if (val.contains("neon")) {
                            cpuInfoCache[3] = "neon";
                        }
                    } else if (key.compareToIgnoreCase(nameModel) == 0) {
                        // Intel CPU
                        if (val.contains("Intel")) {
                            // An Intel model name overrides the architecture slot and marks the
                            // feature slot as "atom".
                            cpuInfoCache[1] = "INTEL";
                            cpuInfoCache[3] = "atom";
                        }
                    } else if (key.compareTo(nameProcessor2) == 0) {
                        // Each per-core line carries a zero-based index, so the count is the
                        // largest index plus one. Indices 0 to 7 give 8 regardless of line order.
                        // A non-numeric index is logged and ignored.
                        try {
                            processorNum = Integer.parseInt(val);
                            processorNum += 1;
                            if (processorNum > (Integer) cpuInfoCache[4]) {
                                cpuInfoCache[4] = processorNum;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // Closed in this inner finally even when parsing throws; the outer catch then only
                // logs the error.
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < cpuInfoCache.length; i++) {
            AppLog.info("DeviceUtil", "DeviceUtil getCpuArchitecture[" + i + "]=" + cpuInfoCache[i]);
        }
        return cpuInfoCache;
    }

    public static String getCpuAbi() {
        String cpuAbi = null;
        // Build.CPU_ABI is the primary native ABI the build reports, such as "armeabi-v7a" or
        // "arm64-v8a".
        cpuAbi = Build.CPU_ABI;
        AppLog.info("DeviceUtil", "Build.CPU_ABI:" + cpuAbi);
        return cpuAbi;
    }

    /**
     * Shared result list for findLocalVideoFiles. This class only appends to it, so names from
     * earlier scans remain in it.
     */
    static List<String> matchedFileNames = new ArrayList<String>();

    private static List<String> findLocalVideoFiles(final Context context) {
        // The FileFilter is used for its side effect of adding names to matchedFileNames; the
        // array that listFiles returns is discarded. A missing directory makes listFiles return
        // null and adds nothing.
        File myFileDirectory = new File(FileManager.getDcimAppPath());
        myFileDirectory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                String filename = pathname.getName();
                // Names without a dot are rejected. The rest are kept only when the current locale
                // is exactly zh-CN or zh-TW and the name contains that locale's marker text, so on
                // any other locale nothing is collected.
                int pos = filename.indexOf('.');
                if (pos == -1) {
                    return false;
                } else {
                    if (DeviceUtil.getLocale(context).equals("zh-CN") && filename.contains("乐秀")) {
                        matchedFileNames.add(filename);
                        return true;
                    } else if (DeviceUtil.getLocale(context).equals("zh-TW") && filename.contains("樂秀")) {
                        matchedFileNames.add(filename);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });
        return matchedFileNames;
    }

    /**
     * Takes the number between the first 第 and the first 部 in each name, e.g. "第12部" gives 12, and
     * returns the largest. Names without both markers in that order, with nothing between them, or
     * with non-numeric text count as 0; an empty or null list also gives 0.
     */
    private static int getMaxPartNumber(List<String> fileNames) {
        if (fileNames == null || fileNames.size() == 0) {
            return 0;
        }
        int maxNumber = 0;
        for (int i = 0; i < fileNames.size(); i++) {
            String filename = fileNames.get(i);
            int posStart = filename.indexOf("第");
            int posEnd = filename.indexOf("部");
            if (posStart >= 0 && posEnd > posStart + 1) {
                String partNumber = filename.substring(posStart + 1, posEnd);
                int partNumberInt = 0;
                try {
                    partNumberInt = Integer.valueOf(partNumber);
                } catch (Exception e) {
                }
                if (maxNumber < partNumberInt) {
                    maxNumber = partNumberInt;
                }
            }
        }
        return maxNumber;
    }

    /**
     * 获取androidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        // Looked up once and kept in a static field; a null result is looked up again on the next
        // call.
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    public static String getMacAddress2() {
        // Cached until a non-empty value is obtained. It uses the application instance's Wi-Fi
        // service, so no context parameter is needed.
        if (macAddress == null || macAddress.equals("")) {
            WifiManager wifi = (WifiManager) VideoEditorApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();

        }
        return macAddress;
    }

    /**
     * 获取系统可用内存
     *
     * @return
     */
    public static String getAvailableMemoryText(Context context) {
        // Same formatting as getTotalMemoryText, applied to the currently available memory.
        return FileUtils.formatSize(getAvailableMemory(context), 1073741824L);
    }

    /**
     * 获得系统可用内存，返回值以字节为单位
     *
     * @param ctx 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    public static long getAvailableMemory(Context ctx) {
        // Returns availMem from the activity manager's memory snapshot, in bytes. Unlike
        // getTotalMemory, it does not read /proc and has no fallback if the service call throws.
        ActivityManager ac = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ac.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

}
