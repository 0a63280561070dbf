/*
 * Backs the media content authority in tests with an in-memory SQLite database that has an images
 * table and a video table. install points external storage at the parent of DCIM and registers the
 * provider. add writes a real file under that root and inserts its row. The ContentProvider
 * methods send each URI to its table by the URI's path. Only insert notifies observers, so only
 * added media reaches anything that watches the store.
 */
package com.obsavel.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone's media store for the album tests: photos and videos that a test writes to disk and
 * adds, answered to the album's own queries.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate with no file path, so each installed provider starts with empty tables.
     */
    private SQLiteDatabase db;

    /**
     * Has to run before add, since add resolves its paths against the storage root set here.
     */
    public static TestMediaStore install() {
        // one storage root for the camera folder and for the files the album may change
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Registered under the media authority that MediaStore URIs use, so resolver calls for
        // images and video reach this provider.
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Both tables share one schema using MediaStore column names, so photos and videos have
        // the same row shape.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("create table " + table + " (_id integer primary key autoincrement, _data text,"
                    + " bucket_display_name text, date_modified integer, date_added integer, _size integer,"
                    + " duration integer)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // Any URI with a video path segment goes to the video table; every other URI, including
        // unknown paths, goes to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    /** Writes a file of some bytes under the external storage and adds it, taken at this time (ms). */
    public File add(String relativePath, long takenAt, long duration) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        // Only the .mp4 suffix marks a video; any other name is written as a JPEG.
        boolean video = relativePath.endsWith(".mp4");
        if (video) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A few fixed bytes, so the video file is not empty; nothing more is written.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        } else {
            // A valid 8x6 JPEG, so the image file has real pixels.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_display_name", file.getParentFile().getName());
        // MediaStore dates are in seconds, so the millisecond time is divided by 1000; both dates
        // get the same value.
        values.put("date_modified", takenAt / 1000);
        values.put("date_added", takenAt / 1000);
        // Read after the write, so the size matches the bytes on disk.
        values.put("_size", file.length());
        values.put("duration", duration);
        // Goes through insert so observers are notified just as they are for any other insert.
        insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having; projection, selection and order pass straight to SQLite.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // This is the only place that notifies. update and delete change rows without telling
        // observers.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
