/*
 * Keeps the last saved version code for each category id in the material_category table. Both
 * methods are synchronized on the instance, open the database for the one call and hand it back in
 * finally, even when the query throws.
 */
package app.ralrivan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.gsonentity.MaterialCategory;

/**
 * The version of each music category last seen, so a newer version on the server can be marked.
 */
public class MaterialCategoryHelper extends RalriVanHelper {

    public MaterialCategoryHelper(Context context) {
        super(context);
    }

    /** 0 when the category was never seen */
    public synchronized int getOldCode(int categoryId) {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select ver_code from material_category where _id = ?", new String[]{String.valueOf(categoryId)});
            // moveToFirst is false when no row matches; only the first row's ver_code is read.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            closeAll(db, cursor);
        }
    }

    public synchronized void saveCategoryVersion(MaterialCategory category) {
        ContentValues values = new ContentValues();
        values.put("_id", category.getId());
        values.put("ver_code", category.getVer_code());
        SQLiteDatabase db = getWritableDb();
        try {
            // The row id that replace returns, -1 on failure, is ignored, so a failed save goes
            // unreported.
            db.replace("material_category", null, values);
        } finally {
            closeDb(db);
        }
    }
}
