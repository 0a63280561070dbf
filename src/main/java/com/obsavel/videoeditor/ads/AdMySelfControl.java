/*
 * Fetches the app's own ad list from the community API and adds it to
 * VideoEditorApplication.mySelfAdList. getRequestData builds and sends the request. On success,
 * its callback saves the raw JSON as a fallback preference and then parses it. On failure,
 * onCacheData parses the previously saved fallback instead. Both paths mark each home-list entry
 * as installed or not, and preload icons for uninstalled entries that ask for preloading. While
 * mIsMySelfActivity is set, the request is skipped before sending and its result is dropped in the
 * callback.
 */
package com.obsavel.videoeditor.ads;

import app.log.AppLog;
import app.log.ToastHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import app.util.DeviceUtil;
import app.util.FileUtils;
import app.util.IdGenerator;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;

import app.camera.media.UserPrefs;

import imageloader.LoadFailure;
import listener.ImageLoadListener;

/**
 * 自己的广告管理
 * @ClassName: AdMySelfControl
 */
public class AdMySelfControl {
    /**
     * Created lazily on the first getInstace call and reused afterwards.
     */
    private static AdMySelfControl sAdMySelfControl;
    /**
     * Set by callers; while true, getRequestData returns before sending and any pending callback
     * discards its result.
     */
    public boolean mIsMySelfActivity = false;
    private final static String TAG = "AdMySelfControl";
    /**
     * Both package names are only stored and returned through the setters and getters here.
     */
    private String mShareClickPackageName = "";
    private String mHoemClickPackageName = "";

    public static AdMySelfControl getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    public String getHoemClickPackageName() {
        return mHoemClickPackageName;
    }

    public void setHoemClickPackageName(String mHoemClickPackageName) {
        this.mHoemClickPackageName = mHoemClickPackageName;
    }


    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    public void setShareClickPackageName(String mShareClickPackageName) {
        this.mShareClickPackageName = mShareClickPackageName;
    }


    /**
     * Results arrive through the VSApiInterFace callback registered with putParam; debug toasts
     * are posted to the given handler.
     */
    public void getRequestData(final Context mContext, final Handler handler) {
        if (mIsMySelfActivity) {
            AppLog.info(AdConfig.AD_TAG, "首页请求获取自己广告进入广告页");
            return;
        }
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        // The same action path is passed to sendRequest at the end of the method.
        param.setActionId("/shuffleClient/getAppInfo.htm");

        //自己包名
        param.setPkgName(DeviceUtil.getAppPackageName(mContext));

        //友盟渠道名
        param.setUmengChannel(FileUtils.getMetaDataString(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));

        //客户端操作系统
        param.setOsType("1");

        //客户端版本名称
        param.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));

        //客户端版本Code
        param.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));

        param.setLang(VideoEditorApplication.language);

        // A new id is generated on each call, so each request carries its own id.
        param.setRequesId(IdGenerator.generateId());


        VSCommunityRequest vscommunity = VSCommunityRequest.getInstance();

        // Params and callback are handed over first, before sendRequest names the action.
        vscommunity.putParam(param, mContext, new VSApiInterFace() {


            @Override
            public void VideoShowActionApiCallBake(String actionTAG, int code,
                                                   String msg) {
                // Checked again because the flag may have been set while the request was in
                // flight.
                if (mIsMySelfActivity) {
                    AppLog.info(AdConfig.AD_TAG, "首页获取自己广告进入广告页");
                    return;
                }
                // Code 1 counts as success; any other code falls back to the saved response
                // through onCacheData.
                if (code == 1) {
                    AppLog.info(AdConfig.AD_TAG, "获取自己广告加载成功：" + msg);
                    // The raw JSON is saved before parsing, so a later failed request can reuse
                    // it.
                    UserPrefs.setAppAdChannelFallback(mContext, msg);
                    if (Tools.isAppDebuggable(VideoEditorApplication.getInstance())) {
                        // Posting through the handler runs the toast on the handler's thread
                        // rather than on the callback's thread.
                        handler.post(new Runnable() {
                            public void run() {
                                ToastHelper.showText("首页自己广告加载成功");
                            }
                        });
                    }

                    MySelfAdResponse mMySelfAdResponse = new Gson().fromJson(msg.toString(), MySelfAdResponse.class);

                    // Only the null check filters here; a list of any size, including an empty
                    // one, passes.
                    if (mMySelfAdResponse.getHomeAppList() != null && mMySelfAdResponse.getHomeAppList().size() >= 0) {
                        //开始过滤是否以安装，并且预加载图片
                        AppLog.info(AdConfig.AD_TAG, "首页自己广告过滤是否以安装开始 = " + mMySelfAdResponse.getHomeAppList().size());
                        for (int j = 0; j < mMySelfAdResponse.getHomeAppList().size(); j++) {
                            // Each entry gets install_app 1 if its package is on the device, and 0
                            // otherwise.
                            if (VideoEditorApplication.isAppInstalled(mMySelfAdResponse.getHomeAppList().get(j).getPackage_name())) {
                                mMySelfAdResponse.getHomeAppList().get(j).setInstall_app(1);
                            } else {
                                mMySelfAdResponse.getHomeAppList().get(j).setInstall_app(0);
                                // Only uninstalled entries with is_preload 1 get their icon
                                // preloaded. For example, one installed entry plus one uninstalled
                                // entry with is_preload 1 yields a single preload.
                                if (mMySelfAdResponse.getHomeAppList().get(j).getIs_preload() == 1) {
                                    AppLog.info(AdConfig.AD_TAG, "首页自己广告图片预加载package_name =" + mMySelfAdResponse.getHomeAppList().get(j).getPackage_name());
                                    onPreloadImage("home", mMySelfAdResponse.getHomeAppList().get(j).getIcon_url());
                                }
                            }
                            // Every entry is appended whether installed or not; the shared list is
                            // not cleared first, so each call adds its entries again.
                            VideoEditorApplication.mySelfAdList.add(mMySelfAdResponse.getHomeAppList().get(j));
                        }
                        AppLog.info(AdConfig.AD_TAG, "首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.mySelfAdList.size());
                    }
                } else {
                    AppLog.info(AdConfig.AD_TAG, "获取自己广告加载失败");
                    if (Tools.isAppDebuggable(VideoEditorApplication.getInstance())) {
                        handler.post(new Runnable() {
                            public void run() {
                                ToastHelper.showText("自己广告加载失败");
                            }
                        });
                    }
                    //读取缓存
                    onCacheData(mContext);
                }
            }
        });
        vscommunity.sendRequest("/shuffleClient/getAppInfo.htm");
    }


    /**
     * 预加载图片
     */
    private void onPreloadImage(final String placement, final String iconUrl) {
        // No view is passed, so the image is only loaded. The placement string only picks which
        // log wording each callback uses: "home" selects the home-page text, and any other value
        // selects the result-page text.
        VideoEditorApplication.getInstance().loadImage(iconUrl, null, new ImageLoadListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // placement must be non-null, since equals is called on it; both callers pass
                // "home".
                if (placement.equals("home")) {
                    AppLog.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载取消");
                } else {
                    AppLog.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载取消");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (placement.equals("home")) {
                    AppLog.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载成功");
                } else {
                    AppLog.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载成功");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, LoadFailure failReason) {
                if (placement.equals("home")) {
                    AppLog.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载结束");
                } else {
                    AppLog.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载结束");
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (placement.equals("home")) {
                    AppLog.info(AdConfig.AD_TAG, "获取首页自己广告图片预加载开始");
                } else {
                    AppLog.info(AdConfig.AD_TAG, "获取结果页自己广告图片预加载开始");
                }
            }
        });
    }

    /**
     * 读取缓存
     * @param mContext
     */
    private void onCacheData(Context mContext) {
        //读取缓存
        String mMySelfAdResponseFallback = UserPrefs.getAppAdChannelFallback(mContext);
        // Null and empty both mean that no cached response exists; empty is also the value written
        // below once the cache has been used.
        if (mMySelfAdResponseFallback != null && !mMySelfAdResponseFallback.equals("")) {
            MySelfAdResponse mMySelfAdResponseCache = new Gson().fromJson(mMySelfAdResponseFallback, MySelfAdResponse.class);
            // The cache is cleared right after parsing, so one saved response serves at most one
            // failed request.
            UserPrefs.setAppAdChannelFallback(mContext, "");
            // Same install marking, icon preloading and appending as in the success path of
            // getRequestData.
            if (mMySelfAdResponseCache.getHomeAppList() != null && mMySelfAdResponseCache.getHomeAppList().size() >= 0) {
                //开始过滤是否以安装，并且预加载图片
                AppLog.info(AdConfig.AD_TAG, "缓存：首页自己广告过滤是否以安装开始 = " + mMySelfAdResponseCache.getHomeAppList().size());
                for (int j = 0; j < mMySelfAdResponseCache.getHomeAppList().size(); j++) {
                    if (VideoEditorApplication.isAppInstalled(mMySelfAdResponseCache.getHomeAppList().get(j).getPackage_name())) {
                        mMySelfAdResponseCache.getHomeAppList().get(j).setInstall_app(1);
                    } else {
                        mMySelfAdResponseCache.getHomeAppList().get(j).setInstall_app(0);
                        if (mMySelfAdResponseCache.getHomeAppList().get(j).getIs_preload() == 1) {
                            AppLog.info(AdConfig.AD_TAG, "缓存：首页自己广告图片预加载package_name =" + mMySelfAdResponseCache.getHomeAppList().get(j).getPackage_name());
                            onPreloadImage("home", mMySelfAdResponseCache.getHomeAppList().get(j).getIcon_url());
                        }
                    }
                    VideoEditorApplication.mySelfAdList.add(mMySelfAdResponseCache.getHomeAppList().get(j));
                }
                AppLog.info(AdConfig.AD_TAG, "缓存：首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.mySelfAdList.size());
            }
        }
    }
}
