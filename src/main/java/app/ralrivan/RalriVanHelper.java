/*
 * Creates the app's SQLite file and its three tables: the material download log, the music history
 * and the category versions. All three use CREATE TABLE IF NOT EXISTS and DB_VERSION stays at 1,
 * so onCreate runs only once, when the file is first made. Callers take a database from
 * getWritableDb or getReadableDb and hand it back through closeDb or closeAll. Those two close
 * only what is still open, so a handle or cursor that was already closed, or is null, does no
 * harm.
 */
package app.ralrivan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the download log of materials, the music history and the versions of the
 * music categories seen. The "new" marks of music materials live in the same file; their table is
 * made on first use by MusicHistoryDao.
 */
public class RalriVanHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "videoeditor.db";
    private static final int DB_VERSION = 1;

    public RalriVanHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // material_id is UNIQUE, so a plain insert of a second row for the same material fails
        // with a constraint error instead of adding a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (downpath TEXT, savepath TEXT, icon TEXT, savename TEXT,"
                + " material_name TEXT, material_id TEXT UNIQUE, music_id INTEGER, material_type INTEGER,"
                + " material_vercode INTEGER, material_price REAL, material_paper TEXT, material_detail TEXT,"
                + " material_pub_time TEXT, material_is_new INTEGER, material_pic TEXT, material_sort INTEGER,"
                + " item_list TEXT, filesize INTEGER, downlength INTEGER, downstate INTEGER, downstateheader INTEGER,"
                + " is_first_url INTEGER, log_id TEXT, material_giphy TEXT)");
        // path is the primary key, so each audio file has at most one history row.
        db.execSQL("CREATE TABLE IF NOT EXISTS music_history (path TEXT PRIMARY KEY, name TEXT, artist TEXT,"
                + " time TEXT, album_artist TEXT, express TEXT, music_name TEXT, music_user TEXT, song_id INTEGER,"
                + " album_id INTEGER, duration INTEGER, last_time INTEGER)");
        // Keeps one ver_code per category _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS material_category (_id INTEGER PRIMARY KEY, ver_code INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public void closeDb(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * The cursor is closed before the database it reads from. Either argument may be null.
     */
    public void closeAll(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        closeDb(db);
    }
}
