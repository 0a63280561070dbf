/*
 * Serializable value passed to the playback service. The constructor fixes which track is played
 * and where it comes from, while progress, duration and buffering have setters so playback can
 * update them.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * A music preview request and its playback state, handed to PlayService.
 */
public class MusicInfoBean implements Serializable {
    /**
     * No setter: a bean names one material for its whole life.
     */
    private int materialID;
    private String music_path;
    private int music_progress;
    private int music_duration;
    private int music_buffering_progress;

    public int getMaterialID() {
        return materialID;
    }

    public String getMusic_path() {
        return music_path;
    }

    public int getMusic_progress() {
        return music_progress;
    }

    public void setMusic_progress(int music_progress) {
        this.music_progress = music_progress;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public void setMusic_duration(int music_duration) {
        this.music_duration = music_duration;
    }

    public int getMusic_buffering_progress() {
        return music_buffering_progress;
    }

    public void setMusic_buffering_progress(int music_buffering_progress) {
        this.music_buffering_progress = music_buffering_progress;
    }

    /** true: music_path is a URL streamed from the server */
    public boolean isOnline;

    /**
     * Takes every field at once, in the order id, isOnline, path, progress, duration, buffering;
     * the ints are stored as given with no range checks.
     */
    public MusicInfoBean(int materialID, boolean isOnline, String music_path, int music_progress, int music_duration, int music_buffering_progress) {
        this.materialID = materialID;
        this.isOnline = isOnline;
        this.music_path = music_path;
        this.music_progress = music_progress;
        this.music_duration = music_duration;
        this.music_buffering_progress = music_buffering_progress;
    }

}
