/*
 * Constants for ad placement keys, log tags and per-placement ad channel lists, plus one mutable
 * static holding the current incentive-ad type.
 */
package com.obsavel.videoeditor.ads;

/**
 * @ClassName: AdConfig
 */
public class AdConfig {
    public static final String INCENTIVE_AD_UNLOCK_FILTER = "download_unlock_filter";
    public static final String INCENTIVE_AD_UNLOCK_PIP = "download_unlock_pip";
    public static final String HOME_SHOW_AD = "home_show_ad";

    /**
     * Mutable and shared by every caller; it starts as the filter-unlock key and holds whatever
     * value was last assigned.
     */
    public static String incentiveADType = INCENTIVE_AD_UNLOCK_FILTER;

    public static final String AD_TAG = "video_show_ad_log";
    public static final String AD_INSTALL_MATERIAL = "ad_install_material";
    public static final String AD_INSTALL_FILTER = "ad_install_filter";
    public static final String AD_INSTALL_PIP = "ad_install_pip";
    public static final String AD_INSTALL_PRO = "ad_install_PRO";
    public static final String AD_DOWNLOAD_TO_GP = "ad_download_to_gp";
    public static final String SUB_SU_UP_PAGER = "sub_su_sp_pager";
    public static final String AD_UP_LIST_ITEM = "ad_up";

    public static final String APPWALL_CHANNEL = "channel";
    public static final String APPWALL_SYSTEM = "system";

    /**
     * AdTrafficControl joins these lists with commas into request parameters, so while they are
     * empty each joined parameter is an empty string.
     */
    public static final String[] CAMERA_INCENTIVE_FILTER_ADS = new String[]{
    };

    public static final String[] CAMERA_INCENTIVE_PIP_ADS = new String[]{
    };

    public static final String[] HOME_ADS = new String[]{
    };

}
