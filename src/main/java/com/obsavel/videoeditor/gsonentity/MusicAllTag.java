/*
 * Read-only apart from setName: icon_url and taglist have no setters, so they keep what
 * deserialization put there, or null when absent.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * A group of music tags with its icon, as the all-tags list shows it.
 */
public class MusicAllTag implements Serializable {
    private String icon_url;
    private String name;
    private List<MusicTag> taglist;

    public String getIcon_url() {
        return icon_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MusicTag> getTaglist() {
        return taglist;
    }

}
