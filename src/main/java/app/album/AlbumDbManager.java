/*
 * Keeps the album's local data in one xUtils database, opened once by a lazily built singleton. It
 * offers save, query, soft or hard delete and path rewrite calls for image detail rows, image rows
 * and per-day moment rows. Detail rows are split by imageType: type 1 rows belong to day moments
 * and carry an isDelete flag, while type 2 rows are the ones the favourite methods read and write.
 * Deleting day images also keeps the matching MomentsInfo row's count, draft file and cover file
 * in step. The two async queries drop rows whose files are gone and hand the rest to a callback on
 * the main thread, and calcVideoSize derives the canvas size that startHighlight passes to the
 * highlight screen.
 */
package app.album;

import app.log.AppLog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.FileUtils;

import com.obsavel.album.activity.MomentHighlightActivity;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import org.dradelor.videoeditor.database.MediaClipBean;

import fx.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;


import org.xutils.ex.DbException;

public class AlbumDbManager {

    /**
     * Created by the first getInstance call; every method of the one instance shares the db handle
     * below.
     */
    private static AlbumDbManager instance;
    private DbManager db;

    private AlbumDbManager() {
        DbManager.DaoConfig config = new DbManager.DaoConfig();
        config.setDbName("album");
        // Version 2: opening a database file at an older version runs the upgrade listener below.
        config.setDbVersion(2);
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion,
                                  int newVersion) {
                // Databases at version 1 or lower gain the favouriteTime column with default 0,
                // which queryFavouriteDetails sorts by; a failing alter is only printed and
                // opening continues.
                if(oldVersion <= 1){
                    try {
                        db.execNonQuery("alter table imageDetailInfo add favouriteTime integer default '0'");
                    } catch (DbException b_) {
                        b_.printStackTrace();
                    }
                }
            }
        });
        config.setAllowTransaction(true);

        // Opens or creates the "album" database with this config, running the upgrade listener
        // when the stored version is older.
        db = x.getDb(config);
    }

    /**
     * Later calls return the same manager and its already open database.
     */
    public static AlbumDbManager getInstance() {
        if (instance == null) {
            instance = new AlbumDbManager();
        }

        return instance;
    }

    // Doubles single quotes so a value can sit inside a SQL string literal.
    private static String quoteSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns {clip type, canvas width, canvas height, 1 if the clips are flagged 1080p else 0}.
     * With null data or a null clip array it returns type 0, the app's max width and height, and
     * 0, leaving the data alone. Otherwise it may overwrite fmediaData.videoMode and set
     * FxConfig.ENABLE_ZOOM and ENABLE_TUTORIAL as side effects.
     */
    public int[] calcVideoSize(MediaDatabase fmediaData) {
        int tempType = 0;
        int glWidth = VideoEditorApplication.videoMaxWidth;
        int glHeight = VideoEditorApplication.videoMaxHeight;
        boolean isClip1080p = false;
        if (fmediaData == null) {
            return new int[]{tempType, glWidth, glHeight, isClip1080p ? 1 : 0};
        }
        ArrayList<MediaClip> vcArray = fmediaData.getClipArray();
        if (vcArray == null) {
            return new int[]{tempType, glWidth, glHeight, isClip1080p ? 1 : 0};
        }
        // Slots 0, 1 and 2 of getClipType's result are read as the clip type, the list of clip
        // beans and the 1080p flag.
        Object[] tempobj = fmediaData.getClipType();
        tempType = (int) tempobj[0];
        ArrayList<MediaClipBean> clipBeans = (ArrayList<MediaClipBean>) tempobj[1];
        isClip1080p = (boolean) tempobj[2];
        int videoMode = fmediaData.videoMode;
        // A mode of -1, or a theme id above 1, lets the clip type pick the mode: types 0 and 1
        // give mode 0, type 2 gives mode 2, type 3 gives mode 1, and any other type keeps the
        // current value.
        if (videoMode == -1 || (fmediaData.getFxThemeU3DEntity() != null && fmediaData.getFxThemeU3DEntity().fxThemeId > 1)) {
            switch (tempType) {
                case 1:
                case 0:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
            }
        }
        // The chosen mode is stored back only when there is no theme, or the theme id is 0 or
        // less; with a theme the local mode still drives the switch below while the data keeps its
        // own value.
        if (fmediaData.getFxThemeU3DEntity() == null ||
                fmediaData.getFxThemeU3DEntity().fxThemeId <= 0) {
            fmediaData.videoMode = videoMode;
        }
        AppLog.error("AlbumDbManager", "videoMode:" + fmediaData.videoMode);
        vcArray.size();
        float scaleRatioMax = 0f;
        int clipWidth;
        int clipHeight;
        switch (videoMode) {
            case 0:
                // Type 2 in mode 0 is fixed at 16:9 of the max width, e.g. glWidth 1080 gives 1080
                // by 607.
                if (tempType == 2) {
                    clipHeight = glWidth * 9 / 16;
                    clipWidth = glWidth;
                } else {
                    FxConfig.ENABLE_ZOOM = true;
                    int clipSize = clipBeans.size();
                    if (clipSize == 0) {
                        clipHeight = glWidth;
                        clipWidth = clipHeight;
                    } else {
                        int fsel = 0;
                        // Picks the first clip with the largest width-to-height ratio among clips
                        // with nonzero width and orientationType 0; if none qualify, index 0 is
                        // used.
                        for (int i = 0; i < clipSize; i++) {
                            MediaClipBean mediaClip = clipBeans.get(i);
                            int _width = mediaClip.width;
                            if (_width != 0 && mediaClip.orientationType == 0) {
                                float temp = _width * 1.0f / mediaClip.height;
                                if (temp > scaleRatioMax) {
                                    fsel = i;
                                    scaleRatioMax = temp;
                                }
                            }
                        }
                        MediaClipBean mediaClip = clipBeans.get(fsel);
                        int _width = mediaClip.width;
                        // Scales the chosen clip's height to a width of glWidth, e.g. a 2400x1080
                        // clip at glWidth 1080 gives 486, which is under 0.5625 of the width, so
                        // the next step raises it to 607.
                        clipHeight = _width == 0 ? glWidth : mediaClip.height * glWidth / _width;
                        if ((float) clipHeight / glWidth < 0.5625) {
                            //高小于正常时，固定成16比9
                            clipHeight = glWidth * 9 / 16;
                        }
                        clipWidth = glWidth;
                    }
                }
                break;
            case 1:
                FxConfig.ENABLE_ZOOM = false;
                FxConfig.ENABLE_TUTORIAL = true;
                // Mode 1 gives a square with glWidth on each side.
                clipHeight = glWidth;
                clipWidth = clipHeight;
                break;
            case 2: {
                FxConfig.ENABLE_ZOOM = true;
                int clipSize = clipBeans.size();
                if (clipSize != 0) {
                    int scaleRatioMaxPosition = 0;
                    // Finds the clip with the largest width-to-height ratio among clips with
                    // nonzero height, then scales its width so its height equals glWidth; e.g.
                    // 1920x1080 at glWidth 1080 gives a width of 1920, later capped to 1080.
                    for (int i = 0; i < clipSize; i++) {
                        MediaClipBean mediaClip = clipBeans.get(i);
                        if (mediaClip.height != 0) {
                            float scaleRatio = mediaClip.width * 1.0f / mediaClip.height;
                            if (scaleRatio > scaleRatioMax) {
                                scaleRatioMax = scaleRatio;
                                scaleRatioMaxPosition = i;
                            }
                        }
                    }
                    MediaClipBean mediaClip = clipBeans.get(scaleRatioMaxPosition);
                    clipWidth = mediaClip.width == 0 || mediaClip.height == 0 ? glWidth : mediaClip.width * glWidth / mediaClip.height;
                    clipHeight = glWidth;
                } else {
                    clipHeight = glWidth;
                    clipWidth = clipHeight;
                }
                break;
            }
            default:
                clipHeight = glWidth;
                clipWidth = clipHeight;
                break;
        }
        // The width is capped at glWidth. The height takes clipHeight only when it fits within the
        // max height; otherwise it stays at the max.
        if (clipWidth > glWidth) {
            clipWidth = glWidth;
        }
        if (clipHeight <= glHeight) {
            glHeight = clipHeight;
        }
        if (fmediaData.getFxThemeU3DEntity() != null &&
                fmediaData.getFxThemeU3DEntity().fxThemeId > 1) {
            // Themes snap the output to one of the fixed aspect ratios
            double viewHW = (float) clipWidth / glHeight;
            // The ratio is the clip width over the height chosen above; e.g. 1080 by 1080 gives
            // 1.0, which lands in the third branch and makes both sides glWidth. In the first two
            // branches glHeight is assigned before glWidth shrinks, so the height keeps the
            // original width.
            if (viewHW < 0.6428571428571429) {
                glHeight = glWidth;
                glWidth = (int) (glWidth * 9.0 / 16.0);
                FxConfig.ENABLE_TUTORIAL = true;
            } else if (viewHW < 0.9) {
                glHeight = glWidth;
                glWidth = (int) (glWidth * 3.0 / 4.0);
                FxConfig.ENABLE_TUTORIAL = true;
            } else if (viewHW <= 1.1111111111111112) {
                FxConfig.ENABLE_TUTORIAL = true;
                glHeight = glWidth;
            } else if (viewHW <= 1.5555555555555556) {
                glHeight = (int) (glWidth * 3.0 / 4.0);
                FxConfig.ENABLE_TUTORIAL = true;
            } else {
                glHeight = (int) (glWidth * 9.0 / 16.0);
                FxConfig.ENABLE_TUTORIAL = true;
            }
        } else {
            // Without such a theme, the canvas width is the clip width computed above.
            glWidth = clipWidth;
        }
        AppLog.error("AlbumDbManager", "after videoMode:" + fmediaData.videoMode);
        // int[]{0=type,1=glWidth,2=glHeight,3=isClip1080}
        return new int[]{tempType, glWidth, glHeight, isClip1080p ? 1 : 0};
    }

    /**
     * Deletes the detail's row by its key; queryFavouriteDetails uses it to drop rows whose file
     * no longer exists.
     */
    public void updateDetail(ImageDetailInfo detail) {
        try {
            db.delete(detail);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Removes imageType 2 rows matching each file's path. The first database error ends the loop,
     * so later files stay in place.
     */
    public void deleteFavourites(List<ImageDetailInfo> files) {
        if (files != null) {
            try {
                for (ImageDetailInfo file: files) {
                    db.execNonQuery("delete from imageDetailInfo where path = '" + quoteSql(file.path) + "' and imageType=2");
                }
            } catch (DbException b_) {
                b_.printStackTrace();
            }
        }
    }

    /**
     * Deletes the image row; queryImages calls it for rows whose file or cover is missing.
     */
    public void updateImage(ImageInfo file) {
        try {
            db.delete(file);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    public void deleteImage(ImageInfo file) {
        try {
            db.delete(file);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Permanent mode deletes each image's type 1 row; otherwise the rows are only flagged
     * isDelete=1. Either way, the moment for the first image's date is then updated. A null or
     * empty list does nothing.
     */
    public void deleteImages(List<ImageDetailInfo> clip, boolean deletePermanently, Context context) {
        try {
            if (clip != null && clip.size() > 0) {
                if (deletePermanently) {
                    // Records dates already handled so each day's draft is checked once, e.g.
                    // three images from one date query MomentsInfo only for the first.
                    Map<String, Integer> map = new HashMap<>();
                    for (ImageDetailInfo detail : clip) {
                        db.execNonQuery("delete from imageDetailInfo where path = '" +
                                quoteSql(detail.path) + "' and imageType=1");
                        String date = detail.date;
                        Integer temp = map.get(date);
                        if (temp == null) {
                            map.put(date, 1);
                            // Only a moment flagged as a draft and holding a nonempty draft path
                            // loses its draft file and has its draft fields reset.
                            MomentsInfo moment = db.selector(MomentsInfo.class)
                                    .where("dateStr", "=", date)
                                    .and("isDraft", "=", 1)
                                    .findFirst();
                            if (moment != null && !TextUtils.isEmpty(moment.draftPath)) {
                                FileUtils.deleteFile(moment.draftPath);
                                moment.isDraft = 0;
                                moment.draftPath = "";
                                db.update(moment);
                            }
                        }
                    }
                    map.clear();
                } else {
                    for (ImageDetailInfo detail : clip) {
                        db.execNonQuery("update imageDetailInfo set isDelete=1 where path = '" +
                                quoteSql(detail.path) + "' and imageType=1");
                    }
                }
                // Only the first image's date is rechecked, so the list is treated as one day; the
                // number of visible (isDelete 0) type 1 rows left on that day decides whether the
                // moment survives.
                List<ImageDetailInfo> list = db.selector(ImageDetailInfo.class)
                        .where("imageType", "=", "1")
                        .and("isDelete", "=", 0)
                        .and("date", "=", clip.get(0).date)
                        .orderBy("addTime", true)
                        .findAll();
                // With no visible rows left, the moment row and its cover file are both removed.
                if (list == null || list.size() == 0) {
                    db.execNonQuery("delete from momentsInfo where dateStr='" + clip.get(0).date + "'");
                    File file = new File(CollageBuilder.getMomentCoverPath(clip.get(0).date));
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    MomentsInfo moment = db.selector(MomentsInfo.class).where("dateStr", "=", clip.get(0).date).findFirst();
                    if (moment != null) {
                        // The draft file is deleted whenever a path is set, but the fields are
                        // reset and saved only while imageCount is above 0.
                        if (!TextUtils.isEmpty(moment.draftPath)) {
                            FileUtils.deleteFile(moment.draftPath);
                        }
                        if (moment.imageCount > 0) {
                            // The count drops by the number of images passed, floored at 0, e.g. 5
                            // minus 7 gives 0.
                            moment.imageCount = moment.imageCount - clip.size();
                            moment.imageCount = moment.imageCount < 0 ? 0 : moment.imageCount;
                            moment.isDraft = 0;
                            moment.draftPath = "";
                            db.update(moment);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDetail(ImageDetailInfo detail) {
        try {
            db.save(detail);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Saves only when no visible type 1 row has the same md5Path, so a file is stored once while
     * its row is visible.
     */
    public void saveDetailIfAbsent(ImageDetailInfo detail) {
        try {
            ImageDetailInfo tmp = db.selector(ImageDetailInfo.class)
                    .where("imageType", "=", "1")
                    .and("md5Path", "=", detail.md5Path)
                    .and("isDelete", "=", 0)
                    .findFirst();

            if (tmp == null) {
                db.save(detail);
            }
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Saves the moment only when no moment with the same dateStr exists.
     */
    public void saveMomentIfAbsent(MomentsInfo moment) {
        try {
            MomentsInfo tmp = db.selector(MomentsInfo.class)
                    .where("dateStr", "=", moment.dateStr)
                    .findFirst();

            if (tmp == null) {
                db.save(moment);
            }
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Looks up the imageType 2 row with exactly this path; returns null when there is none or the
     * query fails.
     */
    public ImageDetailInfo findDetailByPath(String path) {
        ImageDetailInfo find = null;

        try {
            find = db.selector(ImageDetailInfo.class)
                    .where("path", "=", path)
                    .and("imageType", "=", "2")
                    .findFirst();
        } catch (DbException b_) {
            b_.printStackTrace();
        }

        return find;
    }

    public void saveImage(ImageInfo image) {
        try {
            db.save(image);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * Returns all type 1 rows for the date, including those flagged deleted; the flag goes
     * straight into orderBy's direction argument. Returns null if the query fails.
     */
    public List<ImageDetailInfo> queryDetailsByDate(String date, boolean ascending) {
        List<ImageDetailInfo> list = null;

        try {
            list = db.selector(ImageDetailInfo.class)
                    .where("imageType", "=", "1")
                    .and("date", "=", date)
                    .orderBy("addTime", ascending)
                    .findAll();
        } catch (DbException b_) {
            b_.printStackTrace();
        }

        return list;
    }

    /**
     * Runs the query off the main thread. The callback travels as the task parameter, is kept in
     * the task's field, and receives the list in onPostExecute on the main thread, with null as
     * the second argument.
     */
    public void queryFavouriteDetails(final ResultCallback callback) {
        AsyncTask<Object, Integer, List<ImageDetailInfo>> asyncTask =
                new AsyncTask<Object, Integer, List<ImageDetailInfo>>() {

                    ResultCallback callback;

                    @Override
                    protected List<ImageDetailInfo> doInBackground(Object... param) {
                        callback = (ResultCallback) param[0];
                        List<ImageDetailInfo> list = new ArrayList<>();

                        try {
                            List<ImageDetailInfo> temp = db.selector(ImageDetailInfo.class)
                                    .where("imageType", "=", "2")
                                    .orderBy("favouriteTime", true)
                                    .findAll();
                            if (temp != null) {
                                for (ImageDetailInfo detail : temp) {
                                    // Rows whose file is gone are deleted from the database during
                                    // the scan and left out of the result.
                                    if (!new File(detail.path).exists()) {
                                        updateDetail(detail);
                                    } else {
                                        list.add(detail);
                                    }
                                }
                            }
                        } catch (DbException b_) {
                            b_.printStackTrace();
                        }

                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<ImageDetailInfo> detailFiles) {
                        callback.onSuccess(detailFiles, null);
                    }
                };
        asyncTask.execute(callback);
    }

    /**
     * Same pattern as queryFavouriteDetails over ImageInfo rows sorted by modifyTime; a row is
     * kept only when both its file and its cover exist, otherwise it is deleted.
     */
    public void queryImages(final ResultCallback callback) {
        AsyncTask<Object, Integer, List<ImageInfo>> asyncTask =
                new AsyncTask<Object, Integer, List<ImageInfo>>() {

                    ResultCallback callback;

                    @Override
                    protected List<ImageInfo> doInBackground(Object... param) {
                        callback = (ResultCallback) param[0];
                        List<ImageInfo> result = new ArrayList<>();

                        try {
                            List<ImageInfo> temp =  db.selector(ImageInfo.class)
                                    .orderBy("modifyTime", true)
                                    .findAll();
                            if (temp != null) {
                                for (ImageInfo detail: temp) {
                                    File resource = new File(detail.filePath);
                                    File cover = new File(detail.coverPath);
                                    if (resource.exists() && cover.exists()) {
                                        result.add(detail);
                                    } else {
                                        updateImage(detail);
                                    }
                                }
                            }
                        } catch (DbException b_) {
                            b_.printStackTrace();
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<ImageInfo> root) {
                        callback.onSuccess(root, null);
                    }
                };
        asyncTask.execute(callback);
    }

    /**
     * Passing true to orderBy puts the greatest dateStr first; returns null when the table is
     * empty or the query fails.
     */
    public MomentsInfo queryLatestMoment() {
        MomentsInfo moment = null;

        try {
            moment = db.selector(MomentsInfo.class)
                    .orderBy("dateStr", true)
                    .findFirst();
        } catch (DbException b_) {
            b_.printStackTrace();
        }

        return moment;
    }

    /** Every moment, the newest day first; empty when there are none or the query fails. */
    public List<MomentsInfo> queryMoments() {
        List<MomentsInfo> moments = null;
        try {
            moments = db.selector(MomentsInfo.class)
                    .orderBy("dateStr", true)
                    .findAll();
        } catch (DbException b_) {
            b_.printStackTrace();
        }
        return moments != null ? moments : new ArrayList<MomentsInfo>();
    }

    /**
     * Writes the moment's columns back to its row by key.
     */
    public void updateMoment(MomentsInfo moment) {
        try {
            db.update(moment);
        } catch (DbException b_) {
            b_.printStackTrace();
        }
    }

    /**
     * calcVideoSize runs before the data goes into the bundle, so any videoMode it rewrites, and
     * the FxConfig flags it sets, are in place when the activity starts.
     */
    public void startHighlight(Context context, MediaDatabase mediaDb, int source,
                               boolean isHighlight) {
        int[] values = calcVideoSize(mediaDb);
        int glWidth = values[1];
        int glHeight = values[2];
        boolean isClip1080p = values[3] == 1;

        Intent intent = new Intent(context, MomentHighlightActivity.class);
        Bundle bm = new Bundle();
        bm.putString("load_type", "image/video");
        bm.putString("editor_type", "editor_video");
        bm.putSerializable("serializableImgData", mediaDb);
        intent.putExtras(bm);
        intent.putExtra("selected", 0);
        intent.putExtra("isone_clip", "true");
        intent.putExtra("glWidthEditor", glWidth);
        intent.putExtra("glHeightEditor", glHeight);
        intent.putExtra("isPlaying", true);
        intent.putExtra("isClip1080p", isClip1080p);
        intent.putExtra("source", source);
        intent.putExtra("isClickVideoHighlight", isHighlight);
        intent.putExtra("justShow", true);
        context.startActivity(intent);
    }

    /**
     * Rewrites the stored path of each imageType 2 row by id; a row with that id but type 1 is
     * left unchanged, and the first error ends the loop.
     */
    public void updateFavouritePaths(List<ImageDetailInfo> files) {
        if (files != null) {
            try {
                for (ImageDetailInfo file: files) {
                    db.execNonQuery("update imageDetailInfo set path='" + quoteSql(file.path) + "' " +
                            "where id=" + file.id + " and imageType=" + 2);
                }
            } catch (DbException b_) {
                b_.printStackTrace();
            }
        }
    }

    /**
     * Does the same as updateFavouritePaths, but for imageType 1 rows.
     */
    public void updateDetailPaths(List<ImageDetailInfo> files) {
        if (files != null) {
            try {
                for (ImageDetailInfo file: files) {
                    db.execNonQuery("update imageDetailInfo set path='" + quoteSql(file.path) + "' " +
                            "where id=" + file.id + " and imageType=" + 1);
                }
            } catch (DbException b_) {
                b_.printStackTrace();
            }
        }
    }

}
