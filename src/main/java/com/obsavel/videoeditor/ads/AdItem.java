/*
 * A plain holder: each field has a getter and a setter named after it, with no checks or defaults
 * beyond null.
 */
package com.obsavel.videoeditor.ads;

/**
 * One ad channel of the shuffle answer: its name and its placement id.
 */
public class AdItem {
    private String name;
    private String ad_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
}
