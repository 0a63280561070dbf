/*
 * Carries the fields of an ad-shuffle request on top of BaseRequestParam: one channel string per
 * ad placement, several int flags, and the app's package and version details. It only stores and
 * returns values, with no checks, and unset fields stay null or 0.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class ShuffleAdsRequestParam extends BaseRequestParam {
    /**
     * 获取最新的数据
     */
    public static final int GET_NEW_REQUEST_DATA = 1;
    /**
     * There are ten channel strings in all, counting the filter and picture-in-picture ones below;
     * this class neither builds nor parses their contents.
     */
    private String materiallistSupportedChannels;
    /**
     * The accessors for this field spell it with one p (getMaterialSuportedChannels,
     * setMaterialSuportedChannels), so mapping by accessor name and mapping by field name give
     * different keys.
     */
    private String materialSupportedChannels;
    private String materialincentiveSupportedChannels;
    private String mystudioSupportedChannels;
    /**
     * This field and its accessors both use the "Suported" spelling, unlike several of the other
     * channel fields; any name-based mapping depends on that exact spelling.
     */
    private String shareSuportedChannels;
    private String exitappSuportedChannels;
    private String stickerSelectSupportedChannels;
    private String incentiveSupportedChannels;
    /**
     * 相机滤镜pro素材激励广告渠道优先级列表
     */
    private String filterIncentiveSuportAdChannels;
    /**
     * 相机画中画pro素材激励广告渠道优先级列表
     */
    private String pipIncentiveSuportAdChannels;
    /**
     * These int flags stay 0 until set, and the class gives them no other meaning or range.
     */
    private int isNotShuffle;
    /**
     * 是否是第一次打开app
     */
    private int isFirstOpenApp;
    private int isNeedZonecode;
    private String pkgName;
    private String appVerName;
    /**
     * The version is held twice, as a numeric code and as a name string, and nothing here keeps
     * the two in step.
     */
    private int appVerCode;
    private String umengChannel;
    private String module;

    public int getAppVerCode() {
        return appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public String getExitappSuportedChannels() {
        return exitappSuportedChannels;
    }

    public String getFilterIncentiveSuportAdChannels() {
        return filterIncentiveSuportAdChannels;
    }

    public String getIncentiveSupportedChannels() {
        return incentiveSupportedChannels;
    }

    public int getIsFirstOpenApp() {
        return isFirstOpenApp;
    }

    public int getIsNeedZonecode() {
        return isNeedZonecode;
    }

    public int getIsNotShuffle() {
        return isNotShuffle;
    }

    public String getMaterialSuportedChannels() {
        return materialSupportedChannels;
    }

    public String getMaterialincentiveSupportedChannels() {
        return materialincentiveSupportedChannels;
    }

    public String getMateriallistSupportedChannels() {
        return materiallistSupportedChannels;
    }

    public String getModule() {
        return module;
    }

    public String getMystudioSupportedChannels() {
        return mystudioSupportedChannels;
    }

    public String getPipIncentiveSuportAdChannels() {
        return pipIncentiveSuportAdChannels;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getShareSuportedChannels() {
        return shareSuportedChannels;
    }

    public String getStickerSelectSupportedChannels() {
        return stickerSelectSupportedChannels;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setExitappSuportedChannels(String exitappSuportedChannels) {
        this.exitappSuportedChannels = exitappSuportedChannels;
    }

    public void setFilterIncentiveSuportAdChannels(String filterIncentiveSuportAdChannels) {
        this.filterIncentiveSuportAdChannels = filterIncentiveSuportAdChannels;
    }

    public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
        this.incentiveSupportedChannels = incentiveSupportedChannels;
    }

    public void setIsFirstOpenApp(int isFirstOpenApp) {
        this.isFirstOpenApp = isFirstOpenApp;
    }

    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

    public void setMaterialSuportedChannels(String materialSuportedChannels) {
        this.materialSupportedChannels = materialSuportedChannels;
    }

    public void setMaterialincentiveSupportedChannels(String materialincentiveSupportedChannels) {
        this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public void setPipIncentiveSuportAdChannels(String pipIncentiveSuportAdChannels) {
        this.pipIncentiveSuportAdChannels = pipIncentiveSuportAdChannels;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setShareSuportedChannels(String shareSuportedChannels) {
        this.shareSuportedChannels = shareSuportedChannels;
    }

    public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
        this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }
}
