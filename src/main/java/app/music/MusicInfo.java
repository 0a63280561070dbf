/*
 * Plain serializable record of one song, filled by whichever source lists it and read back from
 * the music history by MusicDatabase. Every field is public and mutable, with no checks.
 */
package app.music;

import java.io.Serializable;

/**
 * One song of the music pickers: a preloaded song, a downloaded material, a device track or a
 * recently used one.
 */
public class MusicInfo implements Serializable {
    public String name;
    public String artist;
    /** "mm:ss" */
    public String time;
    public String albumArtist;
    public String express;
    public String musicName;
    public String musicUser;
    /**
     * MusicDatabase stores this and the descriptive fields but not fileState, type or isplay, so
     * songs read from history come back with those at their defaults.
     */
    public String path;
    public long songId;
    public long albumId;
    /** when it was last chosen, ms */
    public long last_time;
    /** ms */
    public int duration;
    /** 0 playable, 1 not audio, 2 shorter than 1 s, 3 unreadable, 4 unknown */
    public int fileState;
    public boolean type;
    public boolean isplay;
}
