/*
 * Handles a received broadcast by testing whether the device maker is Samsung and the app package
 * equals one fixed name; no branch acts on the result.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obsavel.videoeditor.VideoEditorApplication;

public class BootCompleteReceiver extends BroadcastReceiver {

    private final String tag="BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机启动
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && VideoEditorApplication.appPackageName.equals("com.obsavel.videoeditorlite")) {
        }

    }
}
