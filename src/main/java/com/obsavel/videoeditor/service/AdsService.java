/*
 * Watches for the app to leave the foreground, then ends a flow with a message. A timer checks the
 * app's process every 300 ms, starting after 500 ms. Once the process is neither foreground nor
 * visible, the work moves to the handler: it closes the progress dialog opened in onCreate, shows
 * tipText as a centered persistent toast, broadcasts AdConfig.AD_DOWNLOAD_TO_GP and stops the
 * service. onCreate must run first to build the dialog and tipText, onStartCommand starts the
 * timer, and onDestroy cancels it.
 */
package com.obsavel.videoeditor.service;

import app.log.AppLog;
import app.log.ToastHelper;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.DialogFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsService extends Service {
    private Handler handler = new Handler();
    private View adView;
    private TextView adTitleView;
    private Dialog adDialog = null;
    private String tipText;
    private Timer timer;
    /**
     * 后台检查的计时器
     */
    private TimerTask backgroundCheckTask = new TimerTask() {
        @Override
        public void run() {
            Log.d("test", "check back to ground");
            if (!isAppInForeground()) {
                // This runs on the timer thread. Cancelling the timer inside the task stops later
                // ticks, so each timer posts the UI steps below at most once.
                timer.cancel();
                // The handler was built while the service object was being constructed, which
                // happens on the main thread, so the dialog, toast and broadcast all run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("test", "create view in service");
                        if (adDialog != null && adDialog.isShowing()) {
                            adDialog.dismiss();
                        }
                        ToastHelper.showPersistentToast(tipText, Gravity.CENTER, 6000, 0, 0);
                        sendBroadcast(new Intent(AdConfig.AD_DOWNLOAD_TO_GP));
                        stopSelf();
                    }
                });
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    ActivityManager activityManager;

    /**
     * Looks for the running-process entry whose name equals the package name. Only
     * IMPORTANCE_FOREGROUND or IMPORTANCE_VISIBLE count as in front. A null list, or no matching
     * entry, counts as background and so triggers the toast path.
     */
    private synchronized boolean isAppInForeground() {

        if (activityManager == null) {
            activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appInfo : runningAppProcesses) {
            if (getApplicationContext().getPackageName().equals(appInfo.processName)) {
                return appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dialog opens only when an activity is recorded. Otherwise adDialog stays null and
        // the background task skips the dismiss.
        if (BaseActivity.currentActivity != null) {
            adDialog = DialogFactory.showProgressDialog(BaseActivity.currentActivity);
        }
        adView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_ad_jump, null);
        adTitleView = adView.findViewById(R.id.native_ad_title);
        // tipText stays null when incentiveADType matches neither unlock type.
        if (AdConfig.incentiveADType.equals(AdConfig.INCENTIVE_AD_UNLOCK_FILTER)) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n" + getString(R.string.gp_toast_tips_filter);
        } else if (AdConfig.incentiveADType.equals(AdConfig.INCENTIVE_AD_UNLOCK_PIP)) {
            tipText = getString(R.string.gp_toast_tips_1) + "\n" + getString(R.string.gp_toast_tips_pip);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A TimerTask can be scheduled only once, so a repeated start command must not schedule
        // backgroundCheckTask again; the null check keeps one timer per service instance.
        if (timer == null) {
            timer = new Timer();
            Log.d("test", "start to schedual");
            //启动这个服务的时候，每300ms检查一遍应用是否在后台了
            timer.scheduleAtFixedRate(backgroundCheckTask, 500, 300);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is null when no start command ran
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AppLog.debug("ShareActivity", "click to onDestroy view in service");
    }
}
