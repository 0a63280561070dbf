/*
 * Stand-in for the statistics SDK (EnjoyStaInternal), which is not served: events are logged, not
 * sent; the device id is a random UUID kept in the app's preferences.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class EnjoyStaInternal {
    private static final String TAG = "EnjoySta";
    private static final EnjoyStaInternal INSTANCE = new EnjoyStaInternal();
    private Context context;
    private boolean debug;
    private String channel = "";
    private String uuid;

    public static EnjoyStaInternal getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, int appType) {
        this.context = context.getApplicationContext();
    }

    public void setRequestChannel(String channel) {
        this.channel = channel;
    }

    public void eventReportNormal(String eventId) {
        Log.i(TAG, "event " + eventId + " channel " + channel);
    }

    public void eventRegisterDevice(Object extra) {
        Log.i(TAG, "register device " + getUuid(false));
    }

    public void eventReportActiveDevice() {
        Log.i(TAG, "active device " + getUuid(false));
    }

    public void onActivityStopped() {
        Log.i(TAG, "activity stopped");
    }

    /** The device id, made once; kept in preferences once init has run. */
    public synchronized String getUuid(boolean create) {
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences("enjoy_sta", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("uuid")) {
            uuid = prefs.getString("uuid", null);
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        if (prefs != null) {
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
