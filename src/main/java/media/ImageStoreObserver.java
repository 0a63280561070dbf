/*
 * Reacts to media store change notifications by querying all external images whose path ends in a
 * listed extension, newest first, and reading only the top row. That row's id, path, bucket, size
 * and times are copied into an ImageDetailInfo, and its path becomes the target. If the target's
 * parent folder string equals the camera DCIM directory and the file still exists, an empty
 * message 0 goes to the handler. The constructor also stamps a shared start time.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import app.util.Md5Util;

import app.config.FileManager;

import common.AppState;
import app.util.FileUtils;

import com.obsavel.album.vo.ImageDetailInfo;

import java.io.File;

/**
 * Watches external image storage and signals the handler with message 0 when the newest matching
 * image is in the camera DCIM folder.
 */
public class ImageStoreObserver extends ContentObserver {

    private Context context;
    /**
     * The same handler is passed to super, so onChange runs on its thread, and it also receives
     * message 0.
     */
    private Handler handler;
    private String dataColumn = MediaStore.Images.Media.DATA;

    /**
     * SQLite LIKE ignores ASCII case, so ".JPG" and ".Png" also match.
     */
    private String selection = dataColumn + " LIKE  '%.jpg' or " + dataColumn + " LIKE  '%.jpeg' or " + dataColumn + " LIKE  '%.png' or " + dataColumn + " LIKE  '%.bmp'";

    private String dateColumn = MediaStore.Images.Media.DATE_MODIFIED;

    private Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


    public ImageStoreObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // Overwrites a shared start time; the video observer writes the same field.
        AppState.observerStartTime = System.currentTimeMillis();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        // Sorted newest-modified first, so the first row is the most recent image.
        Cursor albumCursor = resolver.query(contentUri, null, selection, null, dateColumn + " desc");
        String targetPath = null;
        if (albumCursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent; only
            // the bucket name uses getColumnIndex, which returns -1 instead.
            int idIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int dataIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int displayNameIndex = albumCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateModifyIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int dateAddIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
            int sizeIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
            // Only the newest row is examined; older changes in one batch are not reported.
            if (albumCursor.moveToNext()) {
                String data = albumCursor.getString(dataIndex);
                int galleryId = albumCursor.getInt(idIndex);
                String bucketName = albumCursor.getString(displayNameIndex);
                long dateModify = albumCursor.getLong(dateModifyIndex);
                long dateAdd = albumCursor.getLong(dateAddIndex);
                long imageSize = albumCursor.getLong(sizeIndex);

                ImageDetailInfo img = new ImageDetailInfo();
                // type 1 marks an image; the video observer sets 0.
                img.type = 1;
                img.id = galleryId;
                img.path = data;
                img.md5Path = Md5Util.md5(data);
                img.duration = 0;
                // A missing bucket name becomes an empty string.
                img.bucketName = (bucketName == null) ? "" : bucketName;
                img.size = imageSize;
                // The media store gives seconds; for example 1000 s becomes 1000000 ms.
                img.modifiedTime = dateModify * 1000;
                // A zero added-date falls back to the modified time.
                if (dateAdd > 0) {
                    img.addedTime = dateAdd * 1000;
                } else {
                    img.addedTime = img.modifiedTime;
                }
                // The display date comes from the added time, so the fallback above also changes
                // it.
                img.date = FileUtils.formatDate(img.addedTime);
                // Set only when a row exists; for an empty result it stays null and the signal
                // below is skipped.
                targetPath = data;
            }
            // The parent folder must equal the DCIM dir exactly, and the file must still exist on
            // disk before the handler is signalled.
            if (targetPath != null && FileManager.getCameraDcimDir().equals(targetPath.substring(0, targetPath.lastIndexOf("/")))) {
                // Reached only when the text before the last "/" equals the DCIM dir: for dir +
                // "/a.jpg" it does, for dir + "/sub/a.jpg" it does not. The existence check then
                // screens out rows whose file is already gone.
                File f = new File(targetPath);
                if (f.exists()) {
                    // Message 0 carries no arguments or object, so the path found here is not
                    // passed on.
                    handler.sendEmptyMessage(0);
                }
            }
            // The cursor is closed whether or not a row matched.
            albumCursor.close();
        }
    }
}
