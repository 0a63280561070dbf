/*
 * Stores the songs the user has chosen in the music_history table and pages through them. insert
 * writes a row with replace, queryRecentMusic reads a page ordered by last_time, newest first, and
 * deleteByPath removes rows by path. Each method is synchronized on the instance, opens the
 * database for that one call and hands it back in finally; separate instances do not lock against
 * each other.
 */
package app.ralrivan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.music.MusicInfo;

/**
 * The music history: each song chosen, once per path, newest first.
 */
public class MusicDatabase extends RalriVanHelper {

    public MusicDatabase(Context context) {
        super(context);
    }

    /** Adds the song, or updates it when its path is already there. */
    public synchronized void insert(MusicInfo info) {
        ContentValues values = new ContentValues();
        values.put("path", info.path);
        values.put("name", info.name);
        values.put("artist", info.artist);
        values.put("time", info.time);
        values.put("album_artist", info.albumArtist);
        values.put("express", info.express);
        values.put("music_name", info.musicName);
        values.put("music_user", info.musicUser);
        values.put("song_id", info.songId);
        values.put("album_id", info.albumId);
        values.put("duration", info.duration);
        // A last_time of 0 means not set, so the current time is stamped; a caller can pass its
        // own time to keep an older place in the list.
        values.put("last_time", info.last_time == 0 ? System.currentTimeMillis() : info.last_time);
        SQLiteDatabase db = getWritableDb();
        try {
            // When the new row clashes with an existing one on a unique key, replace deletes that
            // row first, and with a fresh last_time the song sorts first. The returned row id, -1
            // on failure, is ignored.
            db.replace("music_history", null, values);
        } finally {
            closeDb(db);
        }
    }

    /**
     * Pages newest first: offset 20 and limit 10 return the 21st to 30th most recent songs. An
     * offset past the end gives an empty list, never null.
     */
    public synchronized ArrayList<MusicInfo> queryRecentMusic(int offset, int limit) {
        ArrayList<MusicInfo> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select path, name, artist, time, album_artist, express, music_name, music_user,"
                    + " song_id, album_id, duration, last_time from music_history order by last_time desc limit ? offset ?",
                    new String[]{String.valueOf(limit), String.valueOf(offset)});
            // Column indexes follow the select list, so a column added to the query must be read
            // at its new position.
            while (cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.path = cursor.getString(0);
                info.name = cursor.getString(1);
                info.artist = cursor.getString(2);
                info.time = cursor.getString(3);
                info.albumArtist = cursor.getString(4);
                info.express = cursor.getString(5);
                info.musicName = cursor.getString(6);
                info.musicUser = cursor.getString(7);
                info.songId = cursor.getLong(8);
                info.albumId = cursor.getLong(9);
                info.duration = cursor.getInt(10);
                info.last_time = cursor.getLong(11);
                list.add(info);
            }
        } finally {
            closeAll(db, cursor);
        }
        return list;
    }

    public synchronized void deleteByPath(String path) {
        SQLiteDatabase db = getWritableDb();
        try {
            // Removes every row whose path matches exactly; a path not present deletes nothing.
            db.delete("music_history", "path = ?", new String[]{path});
        } finally {
            closeDb(db);
        }
    }
}
