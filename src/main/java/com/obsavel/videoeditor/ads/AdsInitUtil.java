/*
 * Entry point for ad setup: when ads are neither disabled nor unsupported, it starts the shuffle
 * request in AdTrafficControl.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * 单独管理广告初始化
 * @ClassName: AdsInitUtil
 */

public class AdsInitUtil {

    /**
     * These are the values AdTrafficControl.getPlacementIdVersion returns for normal, labs and
     * lite builds.
     */
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;
    public static final int PLACEMENT_ID_VERSION_LABS = 2;
    public static final int PLACEMENT_ID_VERSION_LITE = 3;
    public static Boolean is_ads_init = false;


    /**
     * 请求广告
     * @param mContext
     */
    public static void initAllAds(final Context mContext, Handler parammyHandler) {

        if (!VideoEditorApplication.adsDisabled) {
            if (VideoEditorApplication.isAdsSupported()) {
                AdTrafficControl.getInstace().getShuffleAdType(mContext, parammyHandler);
            }
        }

    }
}
