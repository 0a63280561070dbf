/*
 * Sends a report to the app server on a background thread and hands the outcome to the caller's
 * listener.
 */
package com.obsavel.videoeditor.network;

import com.sysalor.googlepay.enjoy.HttpUtil;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;

/**
 * Calls of the app server that are not community actions.
 */
public class ApiClient {
    static final String REPORT_ACTION = "/userClient/userReport.htm";

    /** Sends a user's report, encrypted; the listener hears it on the request's thread. */
    public static void submitReport(final String json, final HttpRequest.ResultListener listener) {
        // Each call starts a new thread, so the listener runs off the main thread and must switch
        // threads itself before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = HttpUtil.encrypt(ConfigServer.getAppServer() + "1.0.1" + REPORT_ACTION, json);
                    // Only retCode 1 counts as success. A body without retCode reads as 0 and goes
                    // to onFailure, and a body that is not JSON lands in the catch.
                    if (new JSONObject(body).optInt("retCode") == 1) {
                        listener.onSuccess(body);
                    } else {
                        listener.onFailure(body);
                    }
                } catch (Exception e) {
                    listener.onFailure(String.valueOf(e));
                }
            }
        }).start();
    }
}
