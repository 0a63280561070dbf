/*
 * Builds the app's storage paths under one external root and creates most of the directories on
 * demand. initExternalRoot() fills the root once, and every getter builds its path from it through
 * getWorkBasePath(), getAppBasePath() or getAppDirPath(). Many getters go through
 * getAvailableAppDir(), which may rename the shared appFolderName when directory creation fails,
 * so later calls get the new name. The class also decides whether the user is new, using a marker
 * file in the hidden folder. It also builds timestamped camera file paths, which it stores in
 * static fields of CameraActivity.
 */
package app.config;

import app.log.AppLog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.util.TimeUtil;
import app.util.DeviceUtil;
import app.util.FileUtils;
import app.util.Md5Util;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;

import fx.FxConfig;
import app.camera.media.UserPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static path helpers built on one external root, set by initExternalRoot() at the app's start.
 */
public class FileManager {
    /**
     * Not final, because getAvailableAppDir() appends suffixes to it; the constants below read it
     * only once, at class load, so they keep the first name.
     */
    private static String appFolderName = "1VCamera";

    /**
     * Used as one path segment between separators; the two constants below already contain a
     * leading separator, so callers append them to the root directly.
     */
    public final static String hiddenAppName = "." + appFolderName;

    public final static String hiddenAppPath = File.separator + "." + appFolderName;
    public final static String hiddenAppPathSlash = File.separator + "." + appFolderName + File.separator;

    /**
     * Relative to the root and ending in a separator, so getDcimAppPath() only has to add one
     * separator in front.
     */
    public final static String dcimAppName = "DCIM" + File.separator + appFolderName + File.separator;

    /**
     * Both keep their initial values until initExternalRoot() runs, or if it throws before the
     * path is assigned.
     */
    private static File externalRootDir = null;
    private static String externalRootPath = "";

    public static String getWorkBasePath() {
        return getExternalRootPath();
    }

    public static String getAppBasePath() {
        return getExternalRootPath();
    }

    public static String getExternalRootPath() {
        return externalRootPath;
    }

    /**
     * 获取Dump目录
     */
    public static String getDumpDir() {
        // This directory lives under the visible app folder from getAvailableAppDir(), not under
        // the hidden folder.
        String filePath = getAvailableAppDir() + "dump" + File.separator;
        FileUtils.makeDirs(filePath);
        return filePath;
    }

    public static String getFxSoundDir() {
        return FileUtils.getResourceRoot() + File.separator + "fx-sound" + File.separator;
    }

    public static String getPreloadMusicDir() {
        String path = FileUtils.getResourceRoot() + File.separator + "music"
                + File.separator + "preload" + File.separator;
        return path;
    }

    public static String getMusicDownloadDir() {
        // The result has no trailing separator, unlike getSoundsDir(), so callers must add one
        // before appending a file name.
        String musicPath = getAppBasePath() + hiddenAppPathSlash + "music/download";
        FileUtils.makeDirs(musicPath);
        return musicPath;
    }

    public static String getSubtitleStyleDir() {
        return FileUtils.getResourceRoot() + File.separator + "subtitle-style" + File.separator + textPicDirName;
    }

    public final static String textPicDirName = "textPic" + File.separator;

    public static String getSoundsDir() {
        // The result ends in a separator, so a bare file name can be appended.
        String filePath = getWorkBasePath() + File.separator + hiddenAppName + File.separator + "sounds" + File.separator;
        FileUtils.makeDirs(filePath);
        return filePath;
    }

    public static String getImageCacheDir() {
        // The same visible-folder logic is used by getTmpDir() and getWorkspaceDir(); each creates
        // its subdirectory every time it is called.
        String imgCacheDir = getAvailableAppDir();
        if (imgCacheDir != null) {
            imgCacheDir += "imagecache" + File.separator;
            FileUtils.makeDirs(imgCacheDir);
        } else {
            imgCacheDir = null;
        }
        return imgCacheDir;
    }

    public static String getTmpDir() {
        String appTmpPath = getAvailableAppDir();
        if (appTmpPath != null) {
            appTmpPath += "tmp" + File.separator;
            FileUtils.makeDirs(appTmpPath);
        }
        return appTmpPath;
    }

    public static String getWriteFilesDir() {
        String filePath = getWorkBasePath() + File.separator + hiddenAppName + File.separator + "writefiles" + File.separator;
        FileUtils.makeDirs(filePath);
        return filePath;
    }

    public static String getImageCacheFilePath(String filePath) {
        // This cache lives in the hidden folder, which is a different directory from
        // getImageCacheDir().
        String imgCacheDir = getWorkBasePath() + File.separator + hiddenAppName + File.separator + "imagecache" + File.separator;
        FileUtils.makeDirs(imgCacheDir);
        TimeUtil.markStart();
        int maxWH = FxConfig
                .getCachePictureMaxWH(true);
        // 缓存文件名：路径与文件时间的md5 + 最大宽高 + 原扩展名
        String fileNameMd5 = Md5Util.md5(filePath + FileUtils.getLastModified(filePath));
        // Because the modified time and the current maximum size are both part of the name,
        // editing the source or changing the size limit gives a new name, so an old cached copy is
        // not picked up again.
        fileNameMd5 = fileNameMd5 + "." + maxWH + "." + FileUtils.getExtension(filePath);
        AppLog.info(null, "Optimize imgcache getImageCachePath md5 file time:" + TimeUtil.elapsedSinceStart());
        return imgCacheDir + fileNameMd5;
    }

    public static String getFfmpegLibPath(int arch) {
        String path = null;
        PackageManager pm = VideoEditorApplication.getInstance().getPackageManager();
        try {
            path = pm.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0).dataDir
                    + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String filePath;
        // Only arch 1 selects the first library; every other value falls back to the x86 one. If
        // the package lookup failed, path stays null, and Java string concatenation then produces
        // a path that starts with "null".
        if (arch == 1) {
            filePath = path + File.separator + "libffmpegv6.so";
        } else {
            filePath = path + File.separator + "libffmpegx86.so";
        }
        return filePath;
    }

    public static String getMaterialDir() {
        String slidePath = getAppBasePath() + hiddenAppPathSlash + "material";
        FileUtils.makeDirs(slidePath);
        return slidePath;
    }

    public static String getCacheDirPath() {
        // Relative and without the root, so the caller must resolve it against a base directory.
        return appFolderName + File.separator + "cache";
    }

    public static String getAudioDir() {
        String audioPath = getAppBasePath() + hiddenAppPathSlash + "audio";
        FileUtils.makeDirs(audioPath);
        return audioPath;
    }

    /**
     * 获得zip主题目标文件路径
     */
    public static String getThemeDir() {
        return FileUtils.getResourceRoot() + File.separator + "theme" + File.separator;
    }

    public static String getThemePinpDir() {
        // getHiddenAppDir() already ends in a separator, so the subfolder name is appended
        // directly.
        String pinp_path = FileManager.getHiddenAppDir() + "theme_pinp" + File.separator;
        FileUtils.makeDirs(pinp_path);
        return pinp_path;
    }

    /**
     * The result is true if the preference flag is set, if the hidden folder is missing (the
     * folder is then created), or if the marker file is already there. When the result is true,
     * the marker is written, so later calls return true through the third branch even after the
     * preference is cleared; this class never deletes the marker.
     */
    public static boolean isNewUser(Context context) {
        boolean isNew = false;
        String hiddenAppPath = getHiddenAppDir();
        if (UserPrefs.getIsNewUser(context)) {
            isNew = true;
            AppLog.info("FileManager", "isNewUser-1:" + isNew);
        } else if (!FileUtils.exists(hiddenAppPath)) {
            isNew = true;
            FileUtils.makeDirs(hiddenAppPath);
            AppLog.info("FileManager", "isNewUser-2:" + isNew);
        } else {
            // This check is reached only when the preference is false and the hidden folder
            // exists.
            if (FileUtils.exists(hiddenAppPath + "newuser.bin")) {
                isNew = true;
                AppLog.info("FileManager", "isNewUser-3:" + isNew);
            }
        }
        AppLog.info("FileManager", "isNewUser-4:" + isNew);
        // 新用户时创建标记文件
        if (isNew) {
            if (!FileUtils.exists(hiddenAppPath + "newuser.bin")) {
                boolean ret = FileUtils.createFile(hiddenAppPath + "newuser.bin");
                AppLog.info("FileManager", "isNewUser ret:" + ret);
            }
        }
        AppLog.info("FileManager", "isNewUser-5:" + isNew);
        return isNew;
    }

    /**
     * @return 获取隐藏应用目录
     */
    public static String getHiddenAppDir() {
        // This is the same folder as hiddenAppPathSlash after the root, but it always ends in a
        // separator.
        return getWorkBasePath() + File.separator + hiddenAppName + File.separator;
    }

    public static String getDatabasesDir() {
        String filePath = getWorkBasePath() + File.separator + hiddenAppName + File.separator + "workspace" + File.separator + "databases" + File.separator;
        FileUtils.makeDirs(filePath);
        return filePath;
    }

    public static String getWorkspaceDir() {
        String workDirPath = getAvailableAppDir();
        if (workDirPath != null) {
            workDirPath += "workspace" + File.separator;
            FileUtils.makeDirs(workDirPath);
        }
        return workDirPath;
    }

    /**
     * This depends on getTmpDir() ending in a separator; each call also makes sure the tmp
     * directory exists.
     */
    public static String getEncodeVideoPath() {
        return getTmpDir() + "encode.m4v";
    }

    /**
     * Appication目录，读取路径
     */
    public static String getAppDirPath() {
        return getAppBasePath();
    }

    /**
     * Appication目录，生成路径
     */
    public static String getAvailableAppDir() {
        // On the first failure, count becomes 2 and the folder name becomes "1VCamera_2", and the
        // loop tries again. On a second failure, count becomes 3, the name becomes "1VCamera_2_3",
        // and the loop exits and returns that path without a further makeDirs call.
        int count = 1;
        String appTmpPath = "";
        // 目录创建失败时改用带序号的目录名，最多尝试三次
        while (true) {
            appTmpPath = getAppDirPath() + File.separator + appFolderName + File.separator;
            boolean isSuccess = FileUtils.makeDirs(appTmpPath);
            if (!isSuccess) {
                count++;
                // This changes the static name for the rest of the process, so every later path
                // built from appFolderName uses the suffixed name.
                appFolderName = appFolderName + "_" + count;
                appTmpPath = getAppDirPath() + File.separator + appFolderName + File.separator;
                if (count < 3) {
                    continue;
                }
                break;
            } else {
                break;
            }

        }

        return appTmpPath;
    }

    /**
     * Appication目录，DCIM下的应用存放路径
     */
    public static String getDcimAppDir() {
        // getDcimAppPath() only builds the string; this method also creates the folder.
        String availableDir = getDcimAppPath();
        FileUtils.makeDirs(availableDir);
        return availableDir;
    }

    /**
     * Appication目录，DCIM下的应用存放路径
     */
    public static String getDcimAppPath() {
        return getAppDirPath() + File.separator + dcimAppName;
    }


    /**
     * Appication目录，摄像头Camera路径
     */
    public static String getCameraDcimDir() {

        // Returns null when the platform gives no public DCIM directory, and both camera getters
        // pass that null on to their callers.
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimDir != null) {
            return dcimDir.getAbsolutePath() + File.separator + "Camera";
        } else {
            return null;
        }

    }

    public static String getCameraVideoDir() {
        //  DCIM/Camera/
        String imgCacheDir = getCameraDcimDir();
        if (imgCacheDir != null) {
            imgCacheDir += File.separator;
            FileUtils.makeDirs(imgCacheDir);
            Log.e("CameraDir", imgCacheDir);
        } else {
            imgCacheDir = null;
        }

        return imgCacheDir;
    }

    public static String getCameraPhotoDir() {
        //  DCIM/Camera/
        String imgCacheDir = getCameraDcimDir();
        if (imgCacheDir != null) {
            imgCacheDir += File.separator;
            FileUtils.makeDirs(imgCacheDir);
            Log.e("CameraDir", imgCacheDir);
        } else {
            imgCacheDir = null;
        }

        return imgCacheDir;
    }


    /**
     * A non-null lastFilterName is used as the whole path, unchanged. Otherwise the name is an
     * 18-character timestamp precise to the millisecond, with ".jpg" added, in the camera folder.
     * In both cases the path is also stored in CameraActivity.lastFilePath.
     */
    public static String createPhotoPath() {
        if (CameraActivity.lastFilterName != null) {
            CameraActivity.lastFilePath = CameraActivity.lastFilterName;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMdd_HHmmssSSS");
            Date now = new Date();
            String fileName = formatter.format(now);
            CameraActivity.lastFilePath = getCameraPhotoDir() + fileName + ".jpg";
        }
        return CameraActivity.lastFilePath;
    }

    /**
     * This is the same rule as createPhotoPath(), but with the video folder and the ".mp4"
     * extension.
     */
    public static String createVideoPath() {
        if (CameraActivity.lastFilterName != null) {
            CameraActivity.lastFilePath = CameraActivity.lastFilterName;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMdd_HHmmssSSS");
            Date now = new Date();
            String fileName = formatter.format(now);
            CameraActivity.lastFilePath = getCameraVideoDir() + fileName + ".mp4";
        }
        return CameraActivity.lastFilePath;
    }

    public static Bitmap loadBitmap(String filepath) {
        return FileUtils.decodeBitmap(filepath, null);
    }

    public static Bitmap loadBitmapWithOptions(String filepath, BitmapFactory.Options opts) {
        return FileUtils.decodeBitmap(filepath, opts);
    }

    public static Bitmap loadBitmapFromResource(int resId) {
        return FileUtils.decodeResource(VideoEditorApplication.getInstance().getApplicationContext(), resId);
    }

    public static String getBlankAacPath() {
        return getAvailableAppDir() + "blank.aac";
    }

    /**
     * Call this before any getter, because all of them read externalRootPath.
     */
    public static void initExternalRoot() {
        try {
            // From Android Q, the root is the app-specific external files directory; on older
            // versions, it is the top of shared external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                externalRootDir = VideoEditorApplication.getInstance().getExternalFilesDir(null);
            } else {
                externalRootDir = Environment.getExternalStorageDirectory();
            }
            // Any Throwable is caught here, so if the directory is null or the lookup fails, the
            // previous root stays in place.
            externalRootPath = externalRootDir.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when context is null, and in that case the export counter is not
     * touched.
     */
    public static String buildOutputFileName(Context context, String suffix, String lastFileName) {
        if (context == null) {
            return "";
        }
        String fileName = "";
        // The counter is updated before lastFileName is checked, so it goes up even when the name
        // is reused.
        DeviceUtil.updateExportCount(context);
        int fileNumber = DeviceUtil.getExportCount(context);

        // A reused name always gets ".mp4", and suffix is ignored on this path.
        if (!TextUtils.isEmpty(lastFileName))
            return lastFileName + ".mp4";
        else {
            // The two Chinese-locale patterns include the export number and the current time; the
            // default pattern below uses only the time.
            if (DeviceUtil.getLocale(context).equals("zh-CN")) {
                fileName = String.format("\u4e50\u79c0\u89c6\u9891\u7b2c%d\u90e8_%s", fileNumber, TimeUtil.formatTime(TimeUtil.now(), false));
                fileName = fileName + suffix;
            } else if (DeviceUtil.getLocale(context).equals("zh-TW")) {
                fileName = String.format("\u6a02\u79c0\u8996\u983b\u7b2c%d\u90e8_%s", fileNumber, TimeUtil.formatTime(TimeUtil.now(), false));
                fileName = fileName + suffix;
            } else {
                fileName = String.format("Video_%s_by_videoshow", TimeUtil.formatTime(TimeUtil.now(), false))
                        + suffix;
            }
        }
        AppLog.info("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = "
                + fileName);
        return fileName;
    }

}
