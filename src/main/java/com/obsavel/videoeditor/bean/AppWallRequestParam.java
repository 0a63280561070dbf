/*
 * Request parameters that add an int isGoogleplay and a suportedChannels string to
 * BaseRequestParam. The field and its accessors share the one-p spelling, which any name-based
 * mapping will use.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class AppWallRequestParam extends BaseRequestParam {
    private int isGoogleplay;

    private String suportedChannels;

    public int getIsGoogleplay() {
        return isGoogleplay;
    }

    public String getSuportedChannels() {
        return suportedChannels;
    }

    public void setIsGoogleplay(int isGoogleplay) {
        this.isGoogleplay = isGoogleplay;
    }

    public void setSuportedChannels(String suportedChannels) {
        this.suportedChannels = suportedChannels;
    }
}
