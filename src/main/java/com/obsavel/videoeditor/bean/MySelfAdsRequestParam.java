/*
 * Write-only request body: every field has a setter and none has a getter, so values leave the
 * object only through code that reads its fields.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Request of the app's own promoted apps (/shuffleClient/getAppInfo.htm).
 */
public class MySelfAdsRequestParam extends BaseRequestParam {
    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    /**
     * Stays 0 when setAppVerCode is never called; the string fields stay null.
     */
    private int appVerCode;
    private String lang;
    private String requesId;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }
}
