/*
 * Static helpers that wrap java.io.File, streams, Bitmap encoding and formatting. Most of them
 * return false, 0, "" or null on a null path or an I/O failure instead of throwing. Many methods
 * are aliases that forward to a single implementation, so a change in behaviour belongs in
 * makeDirs, exists, getExtension, getMetaData or readFile. Every writer (createFile, copyFile,
 * save) first makes the missing parent folders through makeDirs.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * File, path, size and date helpers shared by the whole app.
 */
public class FileUtils {

    /**
     * True when the folder already exists or mkdirs made it together with its missing parents.
     * False for a null path, or when a plain file of that name is in the way.
     */
    public static boolean makeDirs(String path) {
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirs(String path) {
        return makeDirs(path);
    }

    public static boolean createDirectory(String path) {
        return makeDirs(path);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    /**
     * Parents are made first so that createNewFile does not throw for a missing folder. An
     * existing file counts as success and is left as it is. A null path throws
     * NullPointerException from the File constructor, which is not caught here.
     */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) makeDirs(parent.getAbsolutePath());
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * False when src is not a regular file. An existing dst is overwritten.
     */
    public static boolean copyFile(String src, String dst) {
        File from = new File(src);
        if (!from.isFile()) return false;
        File parent = new File(dst).getParentFile();
        if (parent != null) makeDirs(parent.getAbsolutePath());
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dst)) {
            // Copies 8 KB at a time. read returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty.
     * listFiles is null for a plain file. The result only says whether this top entry was removed.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    /** Size in bytes, 0 when the file is missing. */
    public static long getFileSize(String path) {
        if (path == null) return 0;
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static long getLastModified(String path) {
        // File.lastModified also gives 0 for a path that does not exist.
        return path == null ? 0 : new File(path).lastModified();
    }

    /** Extension without the dot, "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a folder name. For "/a.b/c" the dot is at 2
        // and the separator at 4, so the result is "". "x.mp4" gives "mp4", and "a." gives "".
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String removeExtension(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        // Same dot rule as getExtension: "/a.b/c" comes back whole, and "x.mp4" gives "x".
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? path : path.substring(0, dot);
    }

    /** Day key of a time, also used in file names. */
    public static String formatDate(long ms) {
        return formatDate(ms, "yyyy-MM-dd");
    }

    public static String formatDate(long ms, String pattern) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // threads. Month names and digits follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /** "mm:ss" */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        // Example: 125,400 ms is 125 s, which gives "02:05". Minutes are not capped, so 3,600,000
        // ms gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Bytes in the given unit (1024 for KB, 1073741824 for GB), two decimals. */
    public static String formatSize(long bytes, long unit) {
        // Example: 1536 bytes with unit 1024 gives "1.50". DecimalFormat uses the default locale,
        // so the decimal mark may be a comma.
        return new DecimalFormat("0.00").format((double) bytes / unit);
    }

    public static double toGB(long bytes) {
        // Example: 2,147,483,648 bytes gives 2.0.
        return bytes / 1073741824d;
    }

    /** A meta-data value of the application's manifest, or def. */
    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data into text, so an integer entry 5 comes
                // back as "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getMetaDataString(Context context, String key, String def) {
        return getMetaData(context, key, def);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // A file: Uri yields its path directly. Any other Uri is queried for the DATA column, and
        // a missing row or any RuntimeException from the provider gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Root of the material resources unpacked on the device. */
    public static String getResourceRoot() {
        // Needs the application instance to exist already.
        return VideoEditorApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    /** Fills paths and names (without extension) of the files in dir, in step. */
    public static void collectFiles(ArrayList<String> paths, ArrayList<String> names, String dir, boolean recursive) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) collectFiles(paths, names, file.getAbsolutePath(), true);
            } else {
                paths.add(file.getAbsolutePath());
                names.add(removeExtension(file.getName()));
            }
        }
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality, 0);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path, int quality, int rotation) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality, rotation);
    }

    public static boolean savePng(Bitmap bitmap, String path, int quality, int rotation) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, quality, rotation);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality, int rotation) {
        if (bitmap == null || path == null) return false;
        Bitmap out = bitmap;
        // Example: 450 % 360 = 90, so the image is rotated, while -360 gives 0 and no rotation.
        // The rotated copy is made with filtering, and the caller's bitmap is left as it is.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File parent = new File(path).getParentFile();
        if (parent != null) makeDirs(parent.getAbsolutePath());
        try (OutputStream os = new FileOutputStream(path)) {
            // quality matters only for JPEG, since PNG is lossless. The result is whether compress
            // succeeded.
            return out.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws top over base, centred; recycles top when asked. */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap top, boolean recycle) {
        if (base == null || top == null) return base;
        // Drawing goes onto a mutable ARGB_8888 copy, so base may be immutable and stays
        // unchanged.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        // Example: base 100x100 and top 40x20 draw top at (30, 40). A top larger than base gets
        // negative offsets and is cropped.
        new Canvas(result).drawBitmap(top, (result.getWidth() - top.getWidth()) / 2f,
                (result.getHeight() - top.getHeight()) / 2f, null);
        if (recycle) top.recycle();
        return result;
    }

    /** Whole text file, or null when it cannot be read. */
    public static String readFile(String path) {
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length. The loop stops when it is full or read
            // returns -1, and only the off bytes actually read are decoded as UTF-8.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String path) {
        return readFile(path);
    }
}
