/*
 * Requests the shuffle configuration that says which ad channels each placement supports, then
 * starts the ad handlers. getShuffleAdType sends the supported channel lists and app details. A
 * successful response is saved as a preference; on failure the saved one is used instead, and both
 * go through onInitAd. onInitAd parses the response, starts the own-ad request in AdMySelfControl,
 * and gives the filter, PIP and home handlers their channel lists before calling initAd on each.
 */
package com.obsavel.videoeditor.ads;

import app.log.AppLog;

import android.content.Context;
import android.os.Handler;

import app.util.DeviceUtil;
import app.util.FileUtils;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.FilterAdHandle;
import com.obsavel.videoeditor.ads.handle.HomeAdHandle;
import com.obsavel.videoeditor.ads.handle.PIPAdHandle;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;

import app.camera.media.UserPrefs;

/**
 * 广告物料返回判断控制类
 * @ClassName: AdTrafficControl
 */
public class AdTrafficControl {

    /**
     * Created lazily and reused, so the parsed response in mShuffleAdResponse is shared through
     * getmShuffleAdResponse.
     */
    private static AdTrafficControl adTrafficControl;
    private VSCommunityRequest mCommunityRequest;
    private Handler myHandler;
    /**
     * Starts as an empty response so the getter has an object before any request. onInitAd
     * replaces it with the parse result, which is null when parsing fails.
     */
    private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();

    public static AdTrafficControl getInstace() {
        if (adTrafficControl == null)
            adTrafficControl = new AdTrafficControl();
        return adTrafficControl;
    }

    public ShuffleAdResponse getmShuffleAdResponse() {
        return mShuffleAdResponse;
    }

    /**
     * @return int 广告 id版本号
     */
    public int getPlacementIdVersion() {
        int id_version = AdsInitUtil.PLACEMENT_ID_VERSION_NORMAL;
        if (!VideoEditorApplication.isNormalVersion()) {
            if (VideoEditorApplication.isLabsVersion()) {
                id_version = AdsInitUtil.PLACEMENT_ID_VERSION_LABS;
            } else if (VideoEditorApplication.isLiteVersion()) {
                id_version = AdsInitUtil.PLACEMENT_ID_VERSION_LITE;
            }
        }

        return id_version;
    }


    public void getShuffleAdType(final Context mContext, final Handler handler) {
        myHandler = handler;

        ShuffleAdsRequestParam param = new ShuffleAdsRequestParam();
        param.setActionId("/shuffleClient/getShuffleInfo.htm");
        String resultStr = "";
        // Joins the entries with commas and no trailing comma: {a,b} gives "a,b", a single entry
        // gives "a", and an empty array gives "".
        for (int i = 0; i < AdConfig.HOME_ADS.length; i++) {
            resultStr = resultStr + AdConfig.HOME_ADS[i];
            if (i != AdConfig.HOME_ADS.length - 1) {
                resultStr = resultStr + ",";
            }
        }
        param.setMaterialSuportedChannels(resultStr);

        resultStr = "";
        for (int i = 0; i < AdConfig.CAMERA_INCENTIVE_FILTER_ADS.length; i++) {
            resultStr = resultStr + AdConfig.CAMERA_INCENTIVE_FILTER_ADS[i];
            if (i != AdConfig.CAMERA_INCENTIVE_FILTER_ADS.length - 1) {
                resultStr = resultStr + ",";
            }
        }

        param.setFilterIncentiveSuportAdChannels(resultStr);

        resultStr = "";
        for (int i = 0; i < AdConfig.CAMERA_INCENTIVE_PIP_ADS.length; i++) {
            resultStr = resultStr + AdConfig.CAMERA_INCENTIVE_PIP_ADS[i];
            if (i != AdConfig.CAMERA_INCENTIVE_PIP_ADS.length - 1) {
                resultStr = resultStr + ",";
            }
        }

        param.setPipIncentiveSuportAdChannels(resultStr);

        param.setIsNeedZonecode(0);
        param.setIsNotShuffle(0);

        param.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.appContext));
        param.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.appContext));
        String umentChannle = FileUtils.getMetaDataString(mContext, "UMENG_CHANNEL", "GOOGLEPLAY");

        AppLog.debug("AdTrafficControl", "umentChannle" + umentChannle);

        param.setUmengChannel(umentChannle);
        String packageName = DeviceUtil.getAppPackageName(mContext);
        AppLog.debug("AdTrafficControl", "packageName" + packageName);
        param.setPkgName(packageName);
        param.setModule("1");

        this.mCommunityRequest = VSCommunityRequest.getInstance();
        this.mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            public void VideoShowActionApiCallBake(String actionId, int code, String msg) {
                // Code 1 saves the fresh JSON before using it. Otherwise the last saved JSON is
                // used; if that parses to null, onInitAd takes its fallback branch.
                if (code == 1) {
                    AppLog.debug("AdTrafficControl", String.format("actionID=%s,code =%d,msg = %s", actionId, code, msg));

                    UserPrefs.setAppAdChannel(mContext, msg);
                    onInitAd(mContext, msg, actionId, handler);
                } else {
                    String data = UserPrefs.getAppAdChannel(mContext);

                    onInitAd(mContext, data, actionId, handler);
                }

            }
        });

        // Same path as setActionId above; onInitAd compares the returned action id against it.
        this.mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");

    }

    private void onInitAd(final Context mContext, String msg, String actionId, Handler handler) {
        // A null result selects the fallback branch, which still starts every handler but sets no
        // channels.
        this.mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(msg);
        if (this.mShuffleAdResponse != null) {
            // Only responses for the shuffle action update the saved retain-window status.
            if (actionId.equals("/shuffleClient/getShuffleInfo.htm")) {
                AppLog.error("retain_window_status", mShuffleAdResponse.getRetain_window_status() + "");
                //弹窗状态缓存
                UserPrefs.setRetainWindowStatus(mContext, mShuffleAdResponse.getRetain_window_status());
            }
            AppLog.info(AdConfig.AD_TAG, "获取自家广告物料");
            //开始获取自己数据
            AdMySelfControl.getInstace().getRequestData(mContext, handler);
            // Each handler receives its channel list before initAd, so initAd sees this response's
            // channels.
            FilterAdHandle.getInstance().setAdChannel(this.mShuffleAdResponse.getFilterIncentiveSuportAdChannelsList());
            FilterAdHandle.getInstance().initAd();

            PIPAdHandle.getInstance().setAdChannel(this.mShuffleAdResponse.getPipIncentiveSuportAdChannelsList());
            PIPAdHandle.getInstance().initAd();

            HomeAdHandle.getInstance().setAdChannel(this.mShuffleAdResponse.getMaterialStoreAdList());
            HomeAdHandle.getInstance().initAd();

        } else {
            AppLog.info(AdConfig.AD_TAG, "默认获取自家广告物料");

            //开始获取自己数据
            AdMySelfControl.getInstace().getRequestData(mContext, handler);

            // No channels are set here, so handlers initialize with whatever channels they already
            // hold.
            FilterAdHandle.getInstance().initAd();

            PIPAdHandle.getInstance().initAd();

            HomeAdHandle.getInstance().initAd();
        }
    }
}
