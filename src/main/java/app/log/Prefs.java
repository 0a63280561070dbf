/*
 * Keeps settings in two places: read-only values loaded once from a bundled properties file, and
 * writable flags in the private "VideoEditor" SharedPreferences. Every setter turns its value into
 * a string and goes through putString. Most getters read back through getString2 and parse the
 * text, using a default or 0 when it is absent or unparsable. Some keys are built from arguments
 * such as camera id and capture type, and two getters advance stored counters as they answer, so
 * each call changes what the next one returns.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStreamReader;
import java.util.Properties;

public class Prefs {
    private static Properties properties = new Properties();
    static {
        try {
            InputStreamReader in = new InputStreamReader(
                    Prefs.class.getResourceAsStream("/videoeditor.properties"), "UTF-8");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配置文件里的配置
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    private static String vipDateKey = "current_vip_date";

    private static String rateControlKey = "video_rate_control_id";

    public static boolean setAppRunningFlag(Context context, String value) {
        return putString(context, "set_app_runing_flag", value);
    }

    /**
     * 设置导出标志
     */
    public static boolean setExportFlag(Context context, String value) {
        return putString(context, "export_flag", value);
    }

    public static boolean setExportType(Context context, int type) {
        return putString(context, "export_type", "" + type);
    }

    /**
     * 设置debug log文件路径
     */
    public static boolean setDebugLogPath(Context context, String value) {
        return putString(context, "debug_log_path", value);
    }

    public static boolean setVipDate(Context context, int vip_date) {
        return putString(context, vipDateKey, "" + vip_date);
    }

    /**
     * Absent, empty and non-numeric values all give 0, since the parse failure is caught.
     */
    public static int getVipDate(Context context) {
        try {
            String valString2 = getString2(context, vipDateKey);
            if ((valString2 != null) && (!valString2.equals(""))) {
                return Integer.valueOf(valString2);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Unlike the other getters, this reads an int entry. If the key holds a string or another
     * type, getInt throws ClassCastException, getInt2 catches it and value is returned.
     */
    public static int getRateControlId(Context context, int value) {
        return getInt2(context, rateControlKey, value);
    }

    /**
     * Returns true only while the stored counter is below 1, and each true answer stores the
     * counter plus 1. The first call finds nothing, returns true and writes "1", and every later
     * call returns false without writing. An unparsable value counts as 0.
     */
    public static boolean shouldShowSlideSetting(Context context) {
        boolean result = false;
        String flagVideoSlideSetting = "video_slidesetting_flag";
        String valString = getString2(context, flagVideoSlideSetting);
        int valSlideSetting = 0;
        try {
            if (!valString.equals("")) {
                valSlideSetting = Integer.parseInt(valString);
            }
        } catch (Exception e) {
        }
        if (valSlideSetting < 1) {
            result = true;
        }
        if (result) {
            putString(context, flagVideoSlideSetting, "" + (valSlideSetting + 1));
        }
        return result;
    }

    /**
     * 是否展示评分弹框（设置后一定展示一次，再隔5次展示一次）
     */
    public static boolean shouldShowExportEvaluate(Context context) {
        boolean result = false;

        String flagExportEvaluateTips = "export_evaluate_tips";
        String valString = getString2(context, flagExportEvaluateTips);

        try {
            int valSlideSetting = 0;

            // A missing counter means first use, so it is stored as 0 and true is returned at
            // once.
            if ("".equals(valString)) {
                setExportEvaluateTips(context, 0);
                return true;
            }

            valSlideSetting = Integer.parseInt(valString);

            // -1 不在显示评分弹框
            if (valSlideSetting == -1) {
                return false;
            }

            // Each later call stores the next count and answers true on multiples of 5. The stored
            // values run 0, 1, 2, 3, 4, 5, so the sixth call is the next true.
            ++valSlideSetting;

            setExportEvaluateTips(context, valSlideSetting);

            // 1、6、11、16...
            result = (valSlideSetting % 5) == 0;
        } catch (Exception e) {
            // An unparsable stored value answers true without being rewritten, so it keeps
            // answering true until a number is stored.
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Storing -1 here makes shouldShowExportEvaluate return false from then on without changing
     * the value.
     */
    public static boolean setExportEvaluateTips(Context context, int value) {
        String flagExportEvaluateTips = "export_evaluate_tips";
        return putString(context, flagExportEvaluateTips, value + "");
    }

    // 设置文件扫描通知开关
    public static boolean setFileScanNotificationOpen(Context context, int open) {
        boolean result = false;
        String flag = "file_scan_notification_open_flag";
        result = putString(context, flag, "" + open);
        return result;
    }

    // 获取文件扫描通知开关，默认 0
    public static int getFileScanNotificationOpen(Context context) {
        // Gives 0 when the flag is absent, empty or not a number.
        int isOpen = 0;
        String flag = "file_scan_notification_open_flag";
        String valString = getString2(context, flag);

        try {
            if (valString != null && !valString.equals("")) {
                isOpen = Integer.valueOf(valString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOpen;
    }

    // 获取相机比例模式
    public static int getCameraRatioMode(Context context, int value) {
        int mode = 0;
        String flag = "camera_ratio_mode_flag";
        String valString = getString2(context, flag);
        try {
            if (valString != null && !valString.equals("")) {
                mode = Integer.valueOf(valString);
            } else {
                mode = value;
            }
        } catch (Exception e) {
            mode = value;
            e.printStackTrace();
        }
        return mode;
    }

    // 设置相机比例模式
    public static boolean setCameraRatioMode(Context context, int value) {
        return putString(context, "camera_ratio_mode_flag", "" + value);
    }

    // 获取导出类型
    public static int getExportType(Context context, int value) {
        int exportType = 0;
        String flag = "export_type";
        String valString = getString2(context, flag);
        try {
            if (valString != null && !valString.equals("")) {
                exportType = Integer.valueOf(valString);
            } else {
                exportType = value;
            }
        } catch (Exception e) {
            exportType = value;
            e.printStackTrace();
        }
        return exportType;
    }

    // 设置拍照分辨率
    public static boolean setCapturePhotoDpi(Context context, String value, int cameraID,
            boolean isPhoto) {
        // The key adds the camera id and 1 or 0 for the capture type, so camera 1 with isPhoto
        // true uses "capture_select_photo_dpi11". Each camera and mode keeps its own value.
        return putString(context, "capture_select_photo_dpi" + cameraID + (isPhoto ? 1 : 0), value);
    }

    // 获取拍照分辨率
    public static String getCapturePhotoDpi(Context context, int cameraID, boolean isPhoto) {
        // Returns "" when nothing is stored for that camera and mode.
        String defString = "";
        try {
            defString = getString2(context, "capture_select_photo_dpi" + cameraID
                    + (isPhoto ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defString;
    }

    // 设置视频录制分辨率
    public static boolean setCaptureVideoDpi(Context context, String value, int cameraID,
            boolean captureType) {
        // Uses the same key scheme as the photo setting but a different prefix, so photo and video
        // values never share a key.
        return putString(context, "capture_select_video_dpi" + cameraID + (captureType ? 1 : 0),
                value);
    }

    // 获取视频录制分辨率
    public static String getCaptureVideoDpi(Context context, int cameraID, boolean captureType) {
        String defString = "";
        try {
            defString = getString2(context, "capture_select_video_dpi" + cameraID
                    + (captureType ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defString;
    }

    /**
     * 设置音乐主题 raw 保存标志
     */
    public static boolean setSaveMusicThemeRaw(Context context, boolean isSave, int musicFragId) {
        return putString(context, "is_save_music_theme_raw_flag" + musicFragId, "" + isSave);
    }

    /**
     * 获取音乐主题 raw 保存标志
     */
    public static boolean isSaveMusicThemeRaw(Context context, int musicFragId) {
        try {
            String valSaveMusicThemeRaw = getString2(context, "is_save_music_theme_raw_flag"
                    + musicFragId);
            // Only an empty value short-circuits to false. Otherwise Boolean.parseBoolean gives
            // true solely for "true" in any letter case, which is what the setter writes for true.
            return valSaveMusicThemeRaw.equals("") ? false : Boolean
                    .parseBoolean(valSaveMusicThemeRaw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // 获取视频解码时使用rgb24解码还是rgb565解码
    public static int getVideoDecRgbCheck(Context context, int defValue) {
        // Starts from defValue, so an absent or non-numeric entry returns the caller's default.
        int mode = defValue;
        String flag = "video_dec_rgb24_or_rgb565_check_flag";
        String valString = getString2(context, flag);
        try {
            if (valString != null && !valString.equals("")) {
                mode = Integer.valueOf(valString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    // 设置视频解码时使用指定的rgb24解码还是rgb565解码
    public static boolean setVideoDecRgbCheck(Context context, int isRgb565) {
        return putString(context, "video_dec_rgb24_or_rgb565_check_flag", "" + isRgb565);
    }

    /**
     * Returns "" rather than null when the key is absent or the read throws, which is why callers
     * test for the empty string.
     */
    public static String getString2(Context context, String key) {
        String rtnVal = "";
        try {
            rtnVal = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtnVal;
    }

    public static int getInt2(Context context, String key, int defVal) {
        int rtnVal = defVal;
        try {
            rtnVal = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtnVal;
    }

    public static boolean putString(Context context, String key, String value) {
        try {
            // commit writes synchronously before returning. The result is true whenever no
            // exception was thrown, whatever commit itself reports.
            SharedPreferences.Editor editor = context.getSharedPreferences("VideoEditor", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
