/*
 * Serializable record of one material as the server describes it. Almost every field has a plain
 * getter and most have a setter, with no checks, so values are kept exactly as parsed. The only
 * derived value is getMusicPath, which builds a file location from id and the music download
 * folder.
 */
package com.obsavel.videoeditor.gsonentity;

import app.config.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * One downloadable material of the material server (music, theme, sticker...). JSON keys are the field names.
 */
public class Material implements Serializable {
    /**
     * getMusicPath uses this as the folder prefix, so changing it moves where the audio is looked
     * for.
     */
    private int id;
    private String material_name;
    private String material_icon;
    private int material_type;
    private String material_pic;
    private String material_paper;
    private String material_detail;
    private String pub_time;
    private int material_sort;
    private int ver_code;
    /**
     * An int, so a size above Integer.MAX_VALUE bytes cannot be held.
     */
    private int file_size;
    private double price;
    private int is_new;
    private int is_pro;
    private int is_free;
    private int is_hot;
    private String tag_name_merge;
    /**
     * The element type is Object, so the items are whatever the parser makes of them; itemlist_str
     * is a separate string field that has only a setter.
     */
    private List<Object> itemlist;
    private String itemlist_str;
    /**
     * Public and also written by setMusic_id; both reach the same field.
     */
    public int music_id;
    private String save_path;
    /**
     * Read-only here: with no setter it keeps what the parser gave it, or 0.
     */
    private int adType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public void setMaterial_paper(String material_paper) {
        this.material_paper = material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public void setMaterial_detail(String material_detail) {
        this.material_detail = material_detail;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public void setMaterial_sort(int material_sort) {
        this.material_sort = material_sort;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getFile_size() {
        return file_size;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getIs_free() {
        return is_free;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public List<Object> getItemlist() {
        return itemlist;
    }

    public void setItemlist_str(String itemlist_str) {
        this.itemlist_str = itemlist_str;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * The unpacked music file of a downloaded music material, where DownloadTask unzips it.
     */
    public String getMusicPath() {
        // No existence check, unlike SiteInfoBean.getMusicPath: for id 12 this always yields
        // <music download dir>/12material/audio.mp3, whether or not the file is there. The folder
        // name must match the one the download unpacks into, or the path points at nothing.
        return FileManager.getMusicDownloadDir() + File.separator + id + "material" + File.separator + "audio.mp3";
    }

}
