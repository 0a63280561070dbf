/*
 * Holds the fields shared by a request: request id, action id, an external string, an int type and
 * the app version. The constructor fills the version, so a new object carries it without a setter
 * call. Every other field starts unset, as null or 0, until its setter is called.
 */
package com.obsavel.VsCommunity.entity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

public class BaseRequestParam {
    private String requestId;
    private String appVersion;
    private String actionId;
    private String external;
    private int param_type;

    /**
     * The version name is read from the application instance at construction, so the value is
     * fixed per object; setAppVersion can still replace it later.
     */
    public BaseRequestParam() {
        this.appVersion = Tools.getAppVersionName(VideoEditorApplication.getInstance());
    }

    public String getActionId() {
        return actionId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getExternal() {
        return external;
    }

    public int getParam_type() {
        return param_type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
