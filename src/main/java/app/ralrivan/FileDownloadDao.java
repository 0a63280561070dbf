/*
 * Stores and reads per-material download records in the filedownlog table, using the database
 * helper inherited as dbHelper. saveLog writes a full row, updateLog rewrites only the progress
 * and ordering columns of an existing row with the same material_id, and deleteByMaterialId
 * removes that row. The read methods rebuild SiteInfoBean or Material objects from cursors, by
 * column position or by column name. The list methods and getNextSort select only rows whose
 * downstate is 3. Every public method except getNextSort locks on this instance, and each call
 * opens its own database handle and closes it before it finishes, including when it fails.
 */
package app.ralrivan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FileDownloadDao extends DownloadDbHelper {
    public FileDownloadDao(Context context) {
        super(context);
    }

    /**
     * Writes every bean field as one row through replace, which performs INSERT OR REPLACE: a row
     * that collides with an existing one on a unique or primary key is substituted rather than
     * rejected, and which columns count depends on the table definition. The second argument,
     * material_id, only serves as the null-column hack for an otherwise empty row.
     */
    public synchronized void saveLog(SiteInfoBean siteInfoBean) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // These keys are the column names that getLogByMaterialId and loadAll read back, so
            // renaming one here needs the same change in their projections.
            values.put("downpath", siteInfoBean.zipUrl);
            values.put("savepath", siteInfoBean.sFilePath);
            values.put("icon", siteInfoBean.materialIcon);
            values.put("savename", siteInfoBean.sFileName);
            values.put("material_name", siteInfoBean.materialName);
            values.put("material_id", siteInfoBean.materialID);
            values.put("music_id", Integer.valueOf(siteInfoBean.musicID));
            values.put("material_type", Integer.valueOf(siteInfoBean.materialType));
            values.put("material_vercode", Integer.valueOf(siteInfoBean.materialVerCode));
            values.put("material_price", Double.valueOf(siteInfoBean.materialPrice));
            values.put("material_paper", siteInfoBean.materialPaper);
            values.put("material_detail", siteInfoBean.materialDetail);
            values.put("material_pub_time", siteInfoBean.materialPubTime);
            values.put("material_is_new", Integer.valueOf(siteInfoBean.materialIsNew));
            values.put("material_pic", siteInfoBean.materialPic);
            values.put("material_sort", Integer.valueOf(siteInfoBean.materialSort));
            values.put("item_list", siteInfoBean.itemList);
            values.put("filesize", Integer.valueOf(siteInfoBean.fileSize));
            values.put("downlength", Integer.valueOf(siteInfoBean.downloadLength));
            values.put("downstate", Integer.valueOf(siteInfoBean.state));
            values.put("downstateheader", Integer.valueOf(siteInfoBean.downloadstateHeader));
            values.put("is_first_url", Integer.valueOf(siteInfoBean.isFirstUrl));
            values.put("log_id", siteInfoBean.logId);
            db.replace("filedownlog", "material_id", values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
                return;
            }
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
        // Reached only on success, after endTransaction has committed the row.
        db.close();
    }

    /**
     * Overwrites only the progress, log and ordering columns of the row whose material_id matches
     * the bean, so the paths, names and descriptive fields keep what saveLog stored. If no row has
     * that material_id, the statement changes nothing and raises no error, so saveLog must have
     * run first for progress to persist.
     */
    public synchronized void updateLog(SiteInfoBean siteInfoBean) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            db.beginTransaction();
            // Bind arguments follow the placeholder order: the seven set-clause values first, then
            // materialID for the where clause. Reordering one side without the other writes values
            // into the wrong columns.
            db.execSQL("update filedownlog set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, material_sort=? ,downstateheader=? where material_id=?", new Object[]{Integer.valueOf(siteInfoBean.downloadLength), Integer.valueOf(siteInfoBean.fileSize), Integer.valueOf(siteInfoBean.state), Integer.valueOf(siteInfoBean.isFirstUrl), siteInfoBean.logId, Integer.valueOf(siteInfoBean.materialSort), Integer.valueOf(siteInfoBean.downloadstateHeader), siteInfoBean.materialID});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
                return;
            }
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
        db.close();
    }

    /**
     * Removes the row for the given id, bound as an Integer. Unlike the other writers, it drops
     * any exception without printing it, so a failed delete is silent.
     */
    public synchronized void deleteByMaterialId(int materialId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDb();
            db.beginTransaction();
            db.execSQL("delete from filedownlog where material_id=?", new Object[]{Integer.valueOf(materialId)});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            return;
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
        db.close();
    }

    /**
     * Returns a bean built from the first matching row, or null when nothing matches or the read
     * throws. Only the download and identity columns plus material_giphy are filled, so price,
     * paper, detail, publish time, is-new, picture, sort and item list keep their defaults.
     */
    public SiteInfoBean getLogByMaterialId(int materialId) {
        SQLiteDatabase db = null;
        synchronized (this) {
            try {
                SiteInfoBean bean;
                db = dbHelper.getReadableDb();
                db.beginTransaction();
                // The getString/getInt indexes below depend on this projection order: index 0 is
                // downpath and index 15 is material_giphy.
                Cursor query = db.query("filedownlog", new String[]{"downpath", "savepath", "icon", "savename", "material_name", "material_id", "music_id", "material_type", "material_vercode", "filesize", "downlength", "downstate", "downstateheader", "is_first_url", "log_id", "material_giphy"}, "material_id = ?", new String[]{String.valueOf(materialId)}, null, null, null, null);
                AppLog.error("FileDownLoadDB", "cursor.getCount()" + query.getCount());
                // With no match, the cursor and transaction are finished and the handle closed
                // before returning null, the same cleanup as on the found path.
                if (query.getCount() == 0) {
                    query.close();
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    bean = null;
                    db.close();
                    return bean;
                }
                bean = new SiteInfoBean();
                // Only the first row is read; any further rows sharing the id are ignored.
                query.moveToFirst();
                bean.zipUrl = query.getString(0);
                bean.sFilePath = query.getString(1);
                bean.materialIcon = query.getString(2);
                bean.sFileName = query.getString(3);
                bean.materialName = query.getString(4);
                bean.materialID = query.getString(5);
                bean.musicID = query.getInt(6);
                bean.materialType = query.getInt(7);
                bean.materialVerCode = query.getInt(8);
                bean.fileSize = query.getInt(9);
                bean.downloadLength = query.getInt(10);
                bean.state = query.getInt(11);
                bean.downloadstateHeader = query.getInt(12);
                bean.isFirstUrl = query.getInt(13);
                bean.logId = query.getString(14);
                bean.materialGiphyId = query.getString(15);
                query.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
                return null;
            } catch (Throwable th) {
                if (db != null) {
                    db.close();
                }
                throw th;
            }
        }
    }

    /**
     * Rebuilds every stored record into a map keyed by material id, and as a side effect refills
     * the application-wide list of downloaded ids. The method is synchronized and also locks this
     * inside; that is harmless because Java monitors are reentrant.
     */
    public synchronized Hashtable<String, SiteInfoBean> loadAll() {
        SQLiteDatabase db = null;
        synchronized (this) {
            Hashtable<String, SiteInfoBean> hashtable = new Hashtable();
            // The shared id list is cleared before the query, so if reading fails it is left empty
            // or partly refilled while the method returns null.
            VideoEditorApplication.getInstance().getDownloadedMaterialIds().clear();
            try {
                db = dbHelper.getReadableDb();
                db.beginTransaction();
                // The loop's indexes follow this projection, which differs from
                // getLogByMaterialId's: it adds the price, text and sort columns and leaves out
                // material_giphy.
                Cursor query = db.query("filedownlog", new String[]{"downpath", "savepath", "icon", "savename", "material_name", "material_id", "music_id", "material_type", "material_vercode", "material_price", "material_paper", "material_detail", "material_pub_time", "material_is_new", "material_pic", "material_sort", "filesize", "downlength", "downstate", "downstateheader", "is_first_url", "log_id"}, null, null, null, null, null, null);
                int count = query.getCount();
                query.moveToFirst();
                // Visits count rows, advancing the cursor after each one; with zero rows the body
                // never runs and an empty map is returned.
                for (int i = 0; i < count; i++) {
                    SiteInfoBean siteInfoBean = new SiteInfoBean();
                    siteInfoBean.zipUrl = query.getString(0);
                    siteInfoBean.sFilePath = query.getString(1);
                    siteInfoBean.materialIcon = query.getString(2);
                    siteInfoBean.sFileName = query.getString(3);
                    siteInfoBean.materialName = query.getString(4);
                    siteInfoBean.materialID = query.getString(5);
                    siteInfoBean.musicID = query.getInt(6);
                    siteInfoBean.materialType = query.getInt(7);
                    siteInfoBean.materialVerCode = query.getInt(8);
                    siteInfoBean.materialPrice = query.getDouble(9);
                    siteInfoBean.materialPaper = query.getString(10);
                    siteInfoBean.materialDetail = query.getString(11);
                    siteInfoBean.materialPubTime = query.getString(12);
                    siteInfoBean.materialIsNew = query.getInt(13);
                    siteInfoBean.materialPic = query.getString(14);
                    siteInfoBean.materialSort = query.getInt(15);
                    siteInfoBean.fileSize = query.getInt(16);
                    siteInfoBean.downloadLength = query.getInt(17);
                    siteInfoBean.state = query.getInt(18);
                    siteInfoBean.downloadstateHeader = query.getInt(19);
                    siteInfoBean.isFirstUrl = query.getInt(20);
                    siteInfoBean.logId = query.getString(21);
                    // states 0 and -1 are reported as 1
                    if (siteInfoBean.state == 0 || siteInfoBean.state == -1) {
                        siteInfoBean.state = 1;
                    }
                    // The key is the materialID string concatenated onto "", so a null id becomes
                    // the key "null". A later row with the same id replaces the earlier map entry.
                    hashtable.put("" + siteInfoBean.materialID, siteInfoBean);
                    // The contains check keeps each id at most once in the shared list, even when
                    // rows repeat an id.
                    if (!VideoEditorApplication.getInstance().getDownloadedMaterialIds().contains("" + siteInfoBean.materialID)) {
                        VideoEditorApplication.getInstance().getDownloadedMaterialIds().add("" + siteInfoBean.materialID);
                    }
                    query.moveToNext();
                }
                query.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                    return null;
                }
                return null;
            } catch (Throwable th) {
                if (db != null) {
                    db.close();
                }
                throw th;
            }
            return hashtable;
        }
    }

    /**
     * Lists materials of one type whose downstate is 3, highest material_sort first. Returns null
     * rather than an empty list when the query throws, so callers must check for null before
     * iterating.
     */
    public List<Material> getFinishedMaterials(int materialType) {
        SQLiteDatabase db = null;
        synchronized (this) {
            List<Material> list = new ArrayList();
            try {
                db = dbHelper.getReadableDb();
                db.beginTransaction();
                // Type and state are passed as string selection arguments, and "3" limits the
                // result to rows in that download state.
                Cursor query = db.query("filedownlog", new String[]{"material_sort", "material_id", "music_id", "icon", "material_name", "material_type", "material_vercode", "material_price", "material_pub_time", "material_is_new", "material_paper", "material_detail", "material_pic", "savepath"}, "material_type=? and downstate=? ", new String[]{"" + materialType, "3"}, null, null, "material_sort desc", null);
                int count = query.getCount();
                query.moveToFirst();
                for (int i = 0; i < count; i++) {
                    Material material = new Material();
                    material.setMaterial_sort(query.getInt(0));
                    material.setId(query.getInt(1));
                    material.setMusic_id(query.getInt(2));
                    material.setMaterial_icon(query.getString(3));
                    material.setMaterial_name(query.getString(4));
                    material.setMaterial_type(query.getInt(5));
                    material.setVer_code(query.getInt(6));
                    material.setPrice(query.getFloat(7));
                    material.setPub_time(query.getString(8));
                    material.setIs_new(query.getInt(9));
                    material.setMaterial_paper(query.getString(10));
                    material.setMaterial_detail(query.getString(11));
                    material.setMaterial_pic(query.getString(12));
                    // Types 4 and 7 get a path to an audio file inside a per-material folder. For
                    // example, savepath /data/m with id 12 gives /data/m/12material/audio.mp3 when
                    // the separator is /. Every other type gets an empty path.
                    if (materialType == 4 || materialType == 7) {
                        material.setSave_path(query.getString(13) + File.separator + material.getId() + "material" + File.separator + "audio.mp3");
                    } else {
                        material.setSave_path("");
                    }
                    list.add(material);
                    query.moveToNext();
                }
                query.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                dbHelper.closeDb(db);
                if (db != null) {
                    db.close();
                    return null;
                }
                return null;
            } catch (Throwable th) {
                if (db != null) {
                    db.close();
                }
                throw th;
            }
            return list;
        }
    }

    /**
     * Computes one more than the largest material_sort among rows of the given type with downstate
     * 3; for example, a maximum of 5 yields 6. Returns 0 if the query throws. Unlike the other
     * readers, it runs without the instance lock or a transaction.
     */
    public int getNextSort(int materialType) {
        SQLiteDatabase db = null;
        Cursor query = null;
        try {
            db = dbHelper.getReadableDb();
            // max() over no matching rows still returns a single row, holding NULL, so moveToFirst
            // has a row to land on.
            query = db.rawQuery("select max(material_sort) from filedownlog where material_type=? and downstate=?", new String[]{"" + materialType, "3"});
            query.moveToFirst();
            int i = query.getInt(0) + 1;
            // A failure while closing the cursor is only printed, so it cannot replace the result
            // already computed.
            try {
                query.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
            return i;
        } catch (Exception e2) {
            e2.printStackTrace();
            if (query != null) {
                try {
                    query.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (db != null) {
                db.close();
            }
            return 0;
        } catch (Throwable th) {
            if (query != null) {
                try {
                    query.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Lists finished materials of one type in the same order as getFinishedMaterials, but with
     * fewer fields, the raw item_list text and a folder path instead of a file path. On failure it
     * returns an empty list, not null.
     */
    public List<Material> getMaterialList(int materialType) {
        SQLiteDatabase db = null;
        Cursor query = null;
        synchronized (this) {
            List<Material> list = new ArrayList();
            try {
                db = dbHelper.getReadableDb();
                db.beginTransaction();
                query = db.query("filedownlog", new String[]{"material_id", "music_id", "material_name", "icon", "material_type", "savepath", "item_list", "material_vercode"}, "material_type=? and downstate=?", new String[]{"" + materialType, "3"}, null, null, "material_sort desc", null);
                int count = query.getCount();
                query.moveToFirst();
                for (int i = 0; i < count; i++) {
                    Material material = new Material();
                    // Columns are looked up by name through getColumnIndex, so reordering the
                    // projection does not shift values as it would in the index-based readers.
                    material.setId(query.getInt(query.getColumnIndex("material_id")));
                    material.setMusic_id(query.getInt(query.getColumnIndex("music_id")));
                    material.setMaterial_name(query.getString(query.getColumnIndex("material_name")));
                    material.setMaterial_icon(query.getString(query.getColumnIndex("icon")));
                    material.setMaterial_type(query.getInt(query.getColumnIndex("material_type")));
                    // The path is the folder only, for every type: savepath /data/m with id 12
                    // gives /data/m/12material/ with a trailing separator.
                    material.setSave_path(query.getString(query.getColumnIndex("savepath")) + File.separator + material.getId() + "material" + File.separator);
                    String string = query.getString(query.getColumnIndex("item_list"));
                    material.setVer_code(query.getInt(query.getColumnIndex("material_vercode")));
                    material.setItemlist_str(string);
                    list.add(material);
                    query.moveToNext();
                }
                // The transaction ends before the cursor is closed; by then every row has already
                // been copied into the list.
                db.setTransactionSuccessful();
                db.endTransaction();
                if (query != null) {
                    try {
                        query.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                db.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                // Entries added before the failure are discarded, so callers never see a partial
                // list.
                list.clear();
                if (query != null) {
                    try {
                        query.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
                if (db != null) {
                    db.close();
                }
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
                if (db != null) {
                    db.close();
                }
                throw th;
            }
            return list;
        }
    }
}
