/*
 * Holds one category's fields, with setters for all but icon_url. It stores ver_code and old_code
 * side by side but never compares them; deciding whether a category changed is left to the caller.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * One music category of the material server; old_code is the version last seen here.
 */
public class MaterialCategory implements Serializable {
    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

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

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }

}
