/*
 * Records in the material_music_history table that a music material has been seen, and reports
 * whether it was marked new before that. Rows hold only _id and is_new; recordAndGetIsNew writes
 * is_new as 0 on each call, while findById only reads.
 */
package app.ralrivan;

import app.log.Prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * 音乐播放记录入库
 */
public class MusicHistoryDao extends RalriVanHelper {
    public MusicHistoryDao(Context context) {
        super(context);
    }

    private ContentValues toValues(Material material) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", material.getId());
        contentValues.put("is_new", Integer.valueOf(0));
        return contentValues;
    }

    private Material fromCursor(Cursor cursor) {
        Material material = new Material();
        material.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        material.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));
        return material;
    }

    /**
     * Returns the is_new value stored before this call, then stores 0. An existing row with is_new
     * 1 yields 1 once and 0 afterwards; a first sighting inserts a row and returns 0. Any
     * exception, including a failed retry after creating the table, also gives 0.
     */
    public int recordAndGetIsNew(Material material) {
        Material history = null;
        SQLiteDatabase db = getWritableDb();
        // The id is an int, so the quoted value in the formatted query holds only its digits.
        String format = String.format("select * from %s where _id='%s'", new Object[]{"material_music_history", Integer.valueOf(material.getId())});
        Cursor cursor = null;
        int i;
        try {
            try {
                cursor = db.rawQuery(format, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(Prefs.getProperty("material_music_history"));
                cursor = db.rawQuery(format, null);
            }
            ContentValues toValues = toValues(material);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                history = fromCursor(cursor);
                db.update("material_music_history", toValues, " _id = ? ", new String[]{"" + material.getId()});
                i = history.getIs_new();
            } else {
                db.insert("material_music_history", null, toValues);
                i = 0;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            i = 0;
        } finally {
            // Runs on every path; cursor is still null here if both queries failed.
            closeAll(db, cursor);
        }
        return i;
    }

    /**
     * Returns the stored row as a Material with only id and is_new set, or null when the row is
     * absent or the read fails. The return value inside try is built before finally closes the
     * cursor.
     */
    public Material findById(int materialId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            cursor = db.rawQuery(String.format("select * from %s where _id='%s'", new Object[]{"material_music_history", Integer.valueOf(materialId)}), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeAll(db, cursor);
        }
        return null;
    }
}
