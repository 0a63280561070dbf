/*
 * Read-only holder: both lists have getters but no setters, so they hold only what fills them when
 * the response is read, and null otherwise.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the music category list: the categories and the tags.
 */
public class MaterialMusicCategoryResult implements Serializable {
    private List<MaterialCategory> musicTypelist;
    private List<MusicTag> musicTaglist;

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }

}
