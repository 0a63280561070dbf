/*
 * Stand-in for xUtils' entry point (org.xutils, not served): opens the databases of DbManager.
 */
package org.xutils;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class x {
    private static final Map<String, DbManager> databases = new HashMap<>();

    private x() {
    }

    /** The database of the config, opened once, upgraded through its listener. */
    public static synchronized DbManager getDb(final DbManager.DaoConfig config) {
        DbManager db = databases.get(config.dbName);
        if (db == null) {
            final DbManager[] opened = new DbManager[1];
            SQLiteOpenHelper helper = new SQLiteOpenHelper(application(), config.dbName, null, config.dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                    // With no listener the old tables are left as they were; xUtils drops every
                    // table in that case.
                    if (config.upgradeListener != null) {
                        config.upgradeListener.onUpgrade(new DbManager(database), oldVersion, newVersion);
                    }
                }
            };
            db = new DbManager(helper.getWritableDatabase());
            databases.put(config.dbName, db);
        }
        return db;
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
