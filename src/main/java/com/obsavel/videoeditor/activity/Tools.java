/*
 * Static helpers that keep no state: each call reads the build flags, package info, storage
 * statistics, a media file or an asset anew. Failures the code catches become a neutral value
 * (false, "", 0) rather than an exception. The three storage getters all go through statFs, so
 * their type argument means the same in each.
 */
package com.obsavel.videoeditor.activity;

import app.log.AppLog;

import app.config.FileManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.StatFs;

import app.image.ImageUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * App-wide helpers: build flags, version, storage space and video facts.
 */
public class Tools {

    /** Whether the app was built debuggable; a null context means the application's. */
    public static boolean isAppDebuggable(Context context) {
        // Falls back to the application singleton so callers without a context can still ask; if
        // that is also null the answer is false rather than a crash.
        Context ctx = context != null ? context : VideoEditorApplication.getInstance();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Gives the same answer as isAppDebuggable: debug mode here is the build's debuggable flag and
     * nothing else.
     */
    public static boolean isDebugMode(Context context) {
        return isAppDebuggable(context);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager cannot find this app's own package; callers
            // then get an empty name.
            return "";
        }
    }

    /** Free bytes of the internal storage (type 1) or of the external storage. */
    public static long getSdCardFreeSize(int type) {
        StatFs stat = statFs(type);
        // A storage that StatFs cannot read reports 0 bytes instead of throwing.
        return stat == null ? 0 : stat.getAvailableBytes();
    }

    /** Total bytes of the internal storage (type 1) or of the external storage. */
    public static long getSdCardTotalSize(int type) {
        StatFs stat = statFs(type);
        return stat == null ? 0 : stat.getTotalBytes();
    }

    /** Free KB of the internal storage (type 1) or of the external storage. */
    public static long getSdFreeSize(int type) {
        // Integer division drops the remainder: 5,243,000 bytes give 5120 KB.
        return getSdCardFreeSize(type) / 1024;
    }

    /** Makes the folders an export writes to. */
    public static void prepareExportEnvironment() {
        // mkdirs leaves existing folders as they are and its result is not checked, so a folder
        // that cannot be made is not reported here.
        new File(FileManager.getDcimAppDir()).mkdirs();
        new File(FileManager.getTmpDir()).mkdirs();
    }

    /** Logs the space an export needs (KB) against the space free (KB), with its frame size. */
    public static void logExportSpace(long freeKb, long needKb, int width, int height, long startTime) {
        AppLog.info("Tools", "export " + width + "x" + height + ": needs " + needKb + " KB, free " + freeKb + " KB, start " + startTime);
    }

    private static StatFs statFs(int type) {
        File dir = type == 1 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read, and that becomes
            // null for the callers above.
            return new StatFs(dir.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Frame rate of the first video track, 0 when unknown. */
    public static float getVideoFPS(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A video track without a frame-rate key is skipped and the search goes on, so the
                // first track that has one wins.
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside the loop, so the extractor's
            // native resources are always freed.
            extractor.release();
        }
        return 0;
    }

    /** The GDPR notice shipped as the asset gdpr_notice.txt, or "" when there is none. */
    public static String readGdprText(Context context) {
        // try-with-resources closes the asset stream on success and on failure; a missing asset
        // raises IOException and lands in the catch.
        try (InputStream in = context.getAssets().open("gdpr_notice.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            // Bytes are gathered first and decoded once as UTF-8, so a multibyte character split
            // across two reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** {width, height, rotation} of a video file. */
    public static int[] getVideoMetadata(String path) {
        return ImageUtils.getVideoSize(path);
    }
}
