/*
 * Reacts to media store notifications by querying external videos with an .mp4, .3gp or .m4v path,
 * sorted newest-modified first, and inspecting only the first row. That row, including its
 * duration column, is read into an ImageDetailInfo and its path kept as the target. If the path's
 * parent folder string equals the camera DCIM directory and the file exists, an empty message 0
 * goes to the handler. The observer receives nothing until it is registered with a
 * ContentResolver.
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
 * Video counterpart of the image observer. It signals message 0 when the newest matching video
 * sits in the camera DCIM folder.
 */
public class VideoStoreObserver extends ContentObserver {

    private Context context;
    /**
     * Passed to super as well, so onChange runs on this handler's thread and the signal is queued
     * on that same thread.
     */
    private Handler handler;
    private String dataColumn = MediaStore.Video.Media.DATA;
    /**
     * SQLite LIKE ignores ASCII case, so ".MP4" and ".M4V" also match.
     */
    String selection = dataColumn + " LIKE  '%.mp4' or "
            + dataColumn + " LIKE  '%.3gp' or "
            + dataColumn + " LIKE  '%.m4v'";
    private String dateColumn = MediaStore.Video.Media.DATE_MODIFIED;
    private Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public VideoStoreObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // Shares and overwrites the same start time field as the image observer.
        AppState.observerStartTime = System.currentTimeMillis();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        // Newest-modified first, so only the first row is examined.
        Cursor videoCursor = resolver.query(contentUri, null, selection, null, dateColumn + " desc");
        String targetPath = null;
        if (videoCursor != null) {
            int idIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
            int dataIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            // Unlike the other columns, the bucket name is looked up with getColumnIndex, which
            // gives -1 rather than throwing when the column is absent.
            int displayNameIndex = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int dateModifyIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED);
            int dateAddIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
            int sizeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            // Only the newest video is considered; older changes in the same notification are not
            // reported.
            if (videoCursor.moveToNext()) {
                String data = videoCursor.getString(dataIndex);
                int galleryId = videoCursor.getInt(idIndex);
                String bucketName = videoCursor.getString(displayNameIndex);
                long dateModify = videoCursor.getLong(dateModifyIndex);
                long dateAdd = videoCursor.getLong(dateAddIndex);
                long videoSize = videoCursor.getLong(sizeIndex);

                ImageDetailInfo video = new ImageDetailInfo();
                // getColumnIndexOrThrow throws if the provider omits the duration column.
                long duration = videoCursor.getLong(videoCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // mediaType 0 marks video here; the image observer sets 1.
                video.type = 0;
                video.id = galleryId;
                video.path = data;
                video.md5Path = Md5Util.md5(data);
                // MediaStore gives duration in milliseconds already, so unlike the date columns it
                // is not multiplied.
                video.duration = duration;
                // A missing bucket name becomes an empty string.
                video.bucketName = (bucketName == null) ? "" : bucketName;
                video.size = videoSize;
                // For example, a DATE_MODIFIED of 1500 becomes 1500000 here.
                video.modifiedTime = dateModify * 1000;    //单位是秒
                // A zero added-date falls back to the modified time, already in milliseconds.
                if (dateAdd > 0) {
                    video.addedTime = dateAdd * 1000;
                } else {
                    video.addedTime = video.modifiedTime;
                }
                // The date text follows the added time, including its fallback to the modified
                // time.
                video.date = FileUtils.formatDate(video.addedTime);
                // Stays null when the query returns no rows, which skips the folder check below.
                targetPath = data;
            }
            // The parent folder must equal the DCIM dir exactly, and the file must exist before
            // the handler is signalled.
            if (targetPath != null && FileManager.getCameraDcimDir().equals(targetPath.substring(0, targetPath.lastIndexOf("/")))) {
                // Reached only if the text before the last "/" matches the DCIM dir exactly: dir +
                // "/v.mp4" passes, dir + "/sub/v.mp4" does not.
                File f = new File(targetPath);
                if (f.exists()) {
                    // The message carries no path or object; the ImageDetailInfo built above is
                    // not passed along with it.
                    handler.sendEmptyMessage(0);
                }
            }
            // Closed on both the signalled and the unsignalled path.
            videoCursor.close();
        }
    }
}
