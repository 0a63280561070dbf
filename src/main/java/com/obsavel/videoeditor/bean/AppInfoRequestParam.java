/*
 * Request parameters that add an int startId and an int isGoogleplay to the fields of
 * BaseRequestParam; the class only stores values, both defaulting to 0.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class AppInfoRequestParam extends BaseRequestParam {
    private int startId;
    private int isGoogleplay;

    public int getIsGoogleplay() {
        return isGoogleplay;
    }

    public int getStartId() {
        return startId;
    }

    public void setIsGoogleplay(int isGoogleplay) {
        this.isGoogleplay = isGoogleplay;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }
}
