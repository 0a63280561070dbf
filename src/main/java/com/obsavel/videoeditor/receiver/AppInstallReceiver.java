/*
 * Reacts to a broadcast whose data names an app package, but only for the two packages that
 * AdMySelfControl records as clicked from the home or share screens. It refreshes the install flag
 * of matching entries in the application's ad list, then rebroadcasts the package name so other
 * components can update.
 */
package com.obsavel.videoeditor.receiver;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;

import java.net.URI;

public class AppInstallReceiver extends BroadcastReceiver {

    private void updateInstalledState(Context context, String packageName) {
        for (int index = 0; index < VideoEditorApplication.mySelfAdList.size(); index++) {
            // Every entry with this package is set to 1 if the app is installed now and 0
            // otherwise, so the flag follows the current install state whichever broadcast
            // arrived.
            if (VideoEditorApplication.mySelfAdList.get(index).getPackage_name().equals(packageName)) {
                if (!VideoEditorApplication.isAppInstalled(packageName)) {
                    VideoEditorApplication.mySelfAdList.get(index).setInstall_app(0);
                } else {
                    VideoEditorApplication.mySelfAdList.get(index).setInstall_app(1);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data such as "package:com.example.app", the scheme-specific part is the bare name
        // "com.example.app".
        String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        if (AdMySelfControl.getInstace().getHoemClickPackageName().
                equals(packageName) || AdMySelfControl.getInstace().
                getShareClickPackageName().equals(packageName)) {
            updateInstalledState(context, packageName);
            Intent sendIntent = new Intent("com.myself.ad.ACTION_INSTALL").putExtra("packageName", packageName);
            context.sendBroadcast(sendIntent);
            AppLog.info("video_show_ad_log", "自己广告下载完成，发送广播通知更新UI和数据存储");
        }
    }
}
