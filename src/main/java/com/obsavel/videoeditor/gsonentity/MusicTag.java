/*
 * A plain pair of id and name with getters and setters and no checks, so both keep whatever the
 * parser or caller stored.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * One music tag of the material server.
 */
public class MusicTag implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
