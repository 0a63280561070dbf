/*
 * Shows a list of promoted apps, each flagged as installed or not, taken from the shared list in
 * VideoEditorApplication, from a network request, or from a JSON response cached in user
 * preferences. onCreate builds the views and the adapter before loading, so every loading path can
 * hand rows to the adapter. The network and cache paths copy beans into homeAppList and send
 * message 0 to the handler, which dismisses the dialog, hides the empty view and shows the list. A
 * receiver registered in onCreate and unregistered in onDestroy refreshes the installed flag when
 * an install broadcast names the package from getHoemClickPackageName.
 */
package com.obsavel.videoeditor.activity;

import app.adapter.MySelfAdAdapter;
import app.camera.media.UserPrefs;
import app.log.AppLog;
import app.log.ToastHelper;
import app.log.WheelProgressDialog;
import app.util.DeviceUtil;
import app.util.FileUtils;
import app.util.IdGenerator;
import app.util.NetworkUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import com.obsavel.videoeditor.util.superlistviewandgridview.VSContestSuperListview;

import java.util.ArrayList;
import java.util.List;

public class MySelfAdsActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout emptyLayout;
    private TextView retryText;
    private WheelProgressDialog loadingDialog;
    private VSContestSuperListview superListView;
    private MySelfAdAdapter adapter;


    /**
     * Rows from the latest network or cache response. It is cleared before each refill and shared
     * by the parse paths, the handler and the install receiver, which edits its beans in place.
     */
    private List<MySelfAdResponse.HomeAppListBean> homeAppList = new ArrayList<>();


    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity. The UI update for message 0 therefore runs on that thread, even when the message
     * is sent from the request callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 0 is handled. When the adapter is null it returns before the dialog is
            // dismissed.
            if (msg.what == 0) {
                if (adapter == null) {
                    return;
                }
                dismissLoadingDialog();
                emptyLayout.setVisibility(View.GONE);
                superListView.setVisibility(View.VISIBLE);
                // The adapter gets the same list instance that the install receiver later edits.
                adapter.setItems(homeAppList);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_self_ad);
        //初始化
        initView();
        // Must run after initView, because retryText is assigned there.
        setRetryListener();
        //加载自己广告列表
        loadHomeAppList();
        //注册广告安装广播
        registerInstallReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped.
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the flag that loadHomeAppList sets before a fresh request.
        AdMySelfControl.getInstace().mIsMySelfActivity = false;
    }

    private void setRetryListener() {
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only requests when a network is present. Offline, it just leaves the empty
                // view visible and does not try the cache.
                if (NetworkUtils.isNetworkConnected(MySelfAdsActivity.this)) {
                    loadingDialog.show();
                    emptyLayout.setVisibility(View.GONE);
                    requestAds();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void registerInstallReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.myself.ad.ACTION_INSTALL");
        registerReceiver(installReceiver, intentFilter);

    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with a null action makes the string switch throw, and the catch
                // below logs it.
                switch (intent.getAction()) {
                    case "com.myself.ad.ACTION_INSTALL":
                        String pkgName = intent.getStringExtra("packageName");
                        // Acts only when the broadcast package equals the stored clicked package
                        // and the adapter exists. equals is called on the stored value, so a null
                        // there throws and is caught.
                        if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(pkgName) && adapter != null) {
                            // When the shared list is null or empty, local rows with a matching
                            // package get install_app 1 and the list is reapplied. Otherwise the
                            // shared list is shown as it is, without editing any flag here.
                            if (VideoEditorApplication.mySelfAdList == null || VideoEditorApplication.mySelfAdList.size() == 0) {
                                for (MySelfAdResponse.HomeAppListBean bean : homeAppList) {
                                    if (pkgName.equals(bean.getPackage_name())) {
                                        bean.setInstall_app(1);
                                    }
                                }
                                adapter.setItems(homeAppList);
                            } else {
                                adapter.setItems(VideoEditorApplication.mySelfAdList);
                            }
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A non-null, empty shared list with network shows the dialog, sets the activity flag and
     * requests. Without network it reads the cache. A null or non-empty shared list with network
     * is passed straight to the adapter; offline it also reads the cache.
     */
    private void loadHomeAppList() {
        if (VideoEditorApplication.mySelfAdList != null && VideoEditorApplication.mySelfAdList.size() == 0) {
            if (NetworkUtils.isNetworkConnected(this)) {
                loadingDialog.show();
                AdMySelfControl.getInstace().mIsMySelfActivity = true;
                requestAds();
            } else {
                loadCachedAds();
            }
        } else {
            if (NetworkUtils.isNetworkConnected(this)) {
                if (adapter != null) {
                    adapter.setItems(VideoEditorApplication.mySelfAdList);
                }
            } else {
                loadCachedAds();
            }
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.tools));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        emptyLayout = findViewById(R.id.la_self_empty);
        retryText = findViewById(R.id.tv_self_empty_retry);
        //设置暂停自动加载数据时的颜色
        superListView = findViewById(R.id.superlistview);
        // Four colors for the refresh indicator.
        superListView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green), getResources().getColor(R.color.red));

        adapter = new MySelfAdAdapter(this);
        superListView.setAdapter(adapter);
        loadingDialog = WheelProgressDialog.create(this);
        // The dialog can be closed with the back key but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void dismissLoadingDialog() {
        // Dismisses only while the dialog is showing and the activity is neither finishing nor
        // destroyed. This avoids dismissing a dialog whose window is going away.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(MySelfAdsActivity.this)) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Rebuilds the list from the raw body stored by the last successful request. A missing or
     * empty cache, or a response without rows, shows the empty view and, in debug mode, a toast.
     */
    private void loadCachedAds() {
        String appAdChannelFallback = UserPrefs.getAppAdChannelFallback(this);
        if (appAdChannelFallback == null || appAdChannelFallback.equals("")) {
            // post queues showEmptyLayout on the view's UI thread, so it works when this method is
            // reached from the request callback.
            emptyLayout.post(this::showEmptyLayout);
            if (Tools.isDebugMode( VideoEditorApplication.getInstance())) {
                ToastHelper.showText(  "广告页：获取缓存数据失败");
            }
            return;
        }
        Gson gson = new Gson();
        MySelfAdResponse mySelfAdResponse = gson.fromJson(appAdChannelFallback, MySelfAdResponse.class);
        // The cache is cleared right after parsing, so a stored response can be read only once. A
        // second offline load finds nothing and shows the empty view.
        UserPrefs.setAppAdChannelFallback(this, "");
        if (mySelfAdResponse.getHomeAppList() == null || mySelfAdResponse.getHomeAppList().size() <= 0) {
            emptyLayout.post(this::showEmptyLayout);
            if (Tools.isDebugMode( VideoEditorApplication.getInstance())) {
                ToastHelper.showText(  "广告页：获取缓存数据失败");
            }
            return;
        }

        homeAppList.clear();
        //过滤是否已安装
        for (int i = 0; i < mySelfAdResponse.getHomeAppList().size(); i++) {
            //如果未安装
            if (!VideoEditorApplication.isAppInstalled(mySelfAdResponse.getHomeAppList().get(i).getPackage_name())) {
                // Each bean gets 0 or 1 from a device install check and is appended in order.
                // Example: [A installed, B not] becomes flags 1, 0 and homeAppList [A, B].
                mySelfAdResponse.getHomeAppList().get(i).setInstall_app(0);
            }
            //已安装
            else {
                mySelfAdResponse.getHomeAppList().get(i).setInstall_app(1);
            }
            homeAppList.add(mySelfAdResponse.getHomeAppList().get(i));
        }
        Message message = new Message();
        message.what = 0;
        // Message 0 makes the handler show homeAppList.
        handler.sendMessage(message);
        if (Tools.isDebugMode( VideoEditorApplication.getInstance())) {
            ToastHelper.showText(  "广告页：获取缓存数据成功");
        }
    }

    /**
     * Builds the request parameters and sends them. The callback treats retCode 1 as success;
     * any other value falls back to the cache.
     */
    private void requestAds() {
        AppLog.info("video_show_ad_log", "广告页：获取自己广告开始");
        final MySelfAdsRequestParam paramEntity = new MySelfAdsRequestParam();
        paramEntity.setActionId("/shuffleClient/getAppInfo.htm");
        paramEntity.setPkgName(DeviceUtil.getAppPackageName(this));
        // The channel comes from manifest meta-data and defaults to GOOGLEPLAY when absent.
        paramEntity.setUmengChannel(FileUtils.getMetaData(this, "UMENG_CHANNEL", "GOOGLEPLAY"));
        paramEntity.setOsType("1");
        paramEntity.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));
        paramEntity.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
        paramEntity.setLang(VideoEditorApplication.language);
        // Each request carries a newly generated id.
        paramEntity.setRequesId(IdGenerator.generateId());

        final VSCommunityRequest request = VSCommunityRequest.getInstance();
        request.putParam(paramEntity, this, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int retCode, String body) {
                if (retCode == 1) {
                    AppLog.info("video_show_ad_log", "广告页：获取自己广告加载成功：" + body);
                    // The raw body is stored before parsing so that a later failed request can
                    // fall back to it through loadCachedAds.
                    UserPrefs.setAppAdChannelFallback(MySelfAdsActivity.this, body);
                    Gson gson = new Gson();
                    MySelfAdResponse mySelfAdResponse = gson.fromJson(body, MySelfAdResponse.class);
                    if (mySelfAdResponse.getHomeAppList() == null || mySelfAdResponse.getHomeAppList().size() <= 0) {
                        // A successful response with a null or empty list shows the empty view.
                        // The loading dialog is dismissed on this path as well.
                        dismissLoadingDialog();
                        emptyLayout.post(MySelfAdsActivity.this::showEmptyLayout);
                    } else {
                        AppLog.info("video_show_ad_log", "广告页：自己广告过滤是否以安装开始 = " + mySelfAdResponse.getHomeAppList().size());
                        // Cleared only once a non-empty list has arrived, so an empty response
                        // keeps the rows already held.
                        homeAppList.clear();
                        //过滤是否已安装
                        for (int i = 0; i < mySelfAdResponse.getHomeAppList().size(); i++) {
                            //如果未安装
                            if (!VideoEditorApplication.isAppInstalled(mySelfAdResponse.getHomeAppList().get(i).getPackage_name())) {
                                mySelfAdResponse.getHomeAppList().get(i).setInstall_app(0);
                            }
                            //已安装
                            else {
                                mySelfAdResponse.getHomeAppList().get(i).setInstall_app(1);
                            }
                            homeAppList.add(mySelfAdResponse.getHomeAppList().get(i));
                        }
                        AppLog.info("video_show_ad_log", "广告页：自己广告过滤是否以安装结束 = " + VideoEditorApplication.mySelfAdList.size());
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } else {
                    // On any code other than 1, the dialog is dismissed first and then the last
                    // stored body, or else the empty view, is shown.
                    dismissLoadingDialog();
                    AppLog.info("video_show_ad_log", "广告页：获取自己广告加载失败");
                    loadCachedAds();
                }
            }
        });

        // The callback is attached by putParam before this call, and the same action id string is
        // used as in the parameters.
        request.sendRequest("/shuffleClient/getAppInfo.htm");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 点击左上角，回到上一个页面
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        // The super result is returned even after the home button is handled.
        return super.onOptionsItemSelected(item);
    }
}
