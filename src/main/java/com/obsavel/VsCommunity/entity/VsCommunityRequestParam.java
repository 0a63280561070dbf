/*
 * Request envelope that Gson can serialise. A sender reads actionID and param_type to route the
 * request and getDataToString for its body. data is set only through setData and leaves only as
 * JSON.
 */
package com.obsavel.VsCommunity.entity;

import com.google.gson.Gson;

/**
 * One community server request: its action, its parameters, and which server it goes to
 * (param_type 0 the app server, else the global one).
 */
public class VsCommunityRequestParam {
    private String actionID;
    private BaseRequestParam data;
    private int param_type;

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public void setData(BaseRequestParam data) {
        this.data = data;
    }

    public int getParam_type() {
        return param_type;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }

    /** the parameters as the JSON the server reads */
    public String getDataToString() {
        // A new Gson is made each call. With data unset, the result is the text "null".
        return new Gson().toJson(data);
    }
}
