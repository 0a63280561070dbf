/*
 * Parses the JSON reply of an ad-shuffle request into a holder of ad channel lists and status
 * values. parseShuffleInfo reads three channel arrays, taking an ad id and a name from each item,
 * plus four status fields; a missing key leaves its field null or 0. The remaining list fields are
 * filled only through their setters. Parsing stops at the first exception and keeps whatever was
 * set before it.
 */
package com.obsavel.videoeditor.bean;

import android.text.TextUtils;

import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuffleAdResponse {
    /**
     * parseShuffleInfo does not fill this list; the "materialchannellist" key goes to
     * mMaterialStoreAdList instead.
     */
    private List<AdItem> mMaterialListStoreAdList;
    private List<AdItem> mMaterialStoreAdList;
    private List<AdItem> mMaterialIncentiveStoreAdList;
    private List<AdItem> mStudioAdList;
    private List<AdItem> mShareAdList;
    private List<AdItem> mExitAdList;
    private List<AdItem> mStickerAdList;
    private List<AdItem> mIncentiveAdList;
    /**
     * 相机滤镜pro素材激励广告渠道优先级列表
     */
    private List<AdItem> filterIncentiveSuportAdChannelsList;
    /**
     * 相机画中画pro素材激励广告渠道优先级列表
     */
    private List<AdItem> pipIncentiveSuportAdChannelsList;
    /**
     * pro素材激励按钮显示状态
     */
    private String materialpro_status;
    /**
     * These status fields stay 0 when their key is absent from the reply.
     */
    private int app_featured_status;
    private int exitappChooseStatus;
    private int retain_window_status;

    /**
     * Returns null for null or empty text and for text that is not a JSON object; otherwise
     * returns an object that may be only partly filled.
     */
    public static ShuffleAdResponse parseShuffleInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Stays null when the JSONObject constructor throws, which is how unparsable text ends up
        // as a null result.
        ShuffleAdResponse adResponse = null;
        try {
            JSONObject shuffleJsonObject = new JSONObject(json);
            adResponse = new ShuffleAdResponse();

            if (shuffleJsonObject.has("materialchannellist")) {
                JSONArray materialListStoreAdListJsonArray = shuffleJsonObject.getJSONArray("materialchannellist");
                // An empty array leaves the list null rather than empty, so readers see the same
                // value as for a missing key.
                if (materialListStoreAdListJsonArray != null && materialListStoreAdListJsonArray.length() > 0) {
                    List<AdItem> materialListStoreadList = new ArrayList<>();
                    for (int j = 0; j < materialListStoreAdListJsonArray.length(); j++) {
                        JSONObject materialstoreItemJsonObject = materialListStoreAdListJsonArray.getJSONObject(j);
                        AdItem adItem = new AdItem();
                        // getString throws when an item lacks "ad_id" or "name", and the catch
                        // then ends parsing; a bad item in this first array leaves every list and
                        // status unset.
                        adItem.setAd_id(materialstoreItemJsonObject.getString("ad_id"));
                        adItem.setName(materialstoreItemJsonObject.getString("name"));
                        materialListStoreadList.add(adItem);
                    }
                    adResponse.setMaterialStoreAdList(materialListStoreadList);
                }
            }

            //相机滤镜pro素材激励广告渠道优先级列表
            if (shuffleJsonObject.has("filterIncentiveSuportAdChannelsList")) {
                JSONArray filterincentivesuportadchannellistJsonArray = shuffleJsonObject.getJSONArray("filterIncentiveSuportAdChannelsList");
                if (filterincentivesuportadchannellistJsonArray != null && filterincentivesuportadchannellistJsonArray.length() > 0) {
                    List<AdItem> filterIncentiveSuportAdChannelsList = new ArrayList<>();
                    for (int j = 0; j < filterincentivesuportadchannellistJsonArray.length(); j++) {
                        // If an item here is bad, the material list set above survives, while this
                        // list, the picture-in-picture list and all statuses keep their defaults.
                        JSONObject exitItemJsonObject = filterincentivesuportadchannellistJsonArray.getJSONObject(j);
                        AdItem adItem = new AdItem();
                        adItem.setAd_id(exitItemJsonObject.getString("ad_id"));
                        adItem.setName(exitItemJsonObject.getString("name"));
                        filterIncentiveSuportAdChannelsList.add(adItem);
                    }
                    adResponse.setFilterIncentiveSuportAdChannelsList(filterIncentiveSuportAdChannelsList);
                }
            }

            //相机画中画pro素材激励广告渠道优先级列表
            if (shuffleJsonObject.has("pipIncentiveSuportAdChannelsList")) {
                JSONArray pipincentivesuportadchannellistJsonArray = shuffleJsonObject.getJSONArray("pipIncentiveSuportAdChannelsList");
                if (pipincentivesuportadchannellistJsonArray != null && pipincentivesuportadchannellistJsonArray.length() > 0) {
                    List<AdItem> pipIncentiveSuportAdChannelsList = new ArrayList<>();
                    for (int j = 0; j < pipincentivesuportadchannellistJsonArray.length(); j++) {
                        JSONObject exitItemJsonObject = pipincentivesuportadchannellistJsonArray.getJSONObject(j);
                        AdItem adItem = new AdItem();
                        adItem.setAd_id(exitItemJsonObject.getString("ad_id"));
                        adItem.setName(exitItemJsonObject.getString("name"));
                        pipIncentiveSuportAdChannelsList.add(adItem);
                    }
                    adResponse.setPipIncentiveSuportAdChannelsList(pipIncentiveSuportAdChannelsList);
                }
            }

            if (shuffleJsonObject.has("app_featured_status")) {
                // Statuses are read in a fixed order: featured, materialpro, exit choice, retain
                // window. If getInt throws on a non-numeric value, every status after it is
                // skipped.
                adResponse.setApp_featured_status(shuffleJsonObject.getInt("app_featured_status"));
            }

            //pro素材激励按钮显示状态
            if (shuffleJsonObject.has("materialpro_status")) {
                // Kept as the raw string; nothing here checks its value.
                adResponse.setMaterialpro_status(shuffleJsonObject.getString("materialpro_status"));
            }

            // The JSON key is snake_case while the setter name is camelCase.
            if (shuffleJsonObject.has("exitapp_choose_status")) {
                adResponse.setExitappChooseStatus(shuffleJsonObject.getInt("exitapp_choose_status"));
            }

            if (shuffleJsonObject.has("retain_window_status")) {
                adResponse.setRetain_window_status(shuffleJsonObject.getInt("retain_window_status"));
            }
        } catch (Exception e) {
            // The exception is only printed, so a caller cannot tell a partial parse from a
            // complete one.
            e.printStackTrace();
        }
        return adResponse;
    }

    public int getApp_featured_status() {
        return app_featured_status;
    }

    public List<AdItem> getExitAdList() {
        return mExitAdList;
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }

    /**
     * Null when the key was absent or its array was empty.
     */
    public List<AdItem> getFilterIncentiveSuportAdChannelsList() {
        return filterIncentiveSuportAdChannelsList;
    }

    public List<AdItem> getIncentiveAdList() {
        return mIncentiveAdList;
    }

    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return mMaterialIncentiveStoreAdList;
    }

    public List<AdItem> getMaterialListStoreAdList() {
        return mMaterialListStoreAdList;
    }

    /**
     * Holds the parsed "materialchannellist" entries in the order they appear in the reply.
     */
    public List<AdItem> getMaterialStoreAdList() {
        return mMaterialStoreAdList;
    }

    public String getMaterialpro_status() {
        return materialpro_status;
    }

    public List<AdItem> getPipIncentiveSuportAdChannelsList() {
        return pipIncentiveSuportAdChannelsList;
    }

    public int getRetain_window_status() {
        return retain_window_status;
    }

    public List<AdItem> getShareAdList() {
        return mShareAdList;
    }

    public List<AdItem> getStickerAdList() {
        return mStickerAdList;
    }

    public List<AdItem> getStudioAdList() {
        return mStudioAdList;
    }

    public void setApp_featured_status(int app_featured_status) {
        this.app_featured_status = app_featured_status;
    }

    public void setExitAdList(List<AdItem> exitAdList) {
        this.mExitAdList = exitAdList;
    }

    public void setExitappChooseStatus(int exitappChooseStatus) {
        this.exitappChooseStatus = exitappChooseStatus;
    }

    public void setFilterIncentiveSuportAdChannelsList(List<AdItem> filterIncentiveSuportAdChannelsList) {
        this.filterIncentiveSuportAdChannelsList = filterIncentiveSuportAdChannelsList;
    }

    public void setIncentiveAdList(List<AdItem> incentiveAdList) {
        this.mIncentiveAdList = incentiveAdList;
    }

    public void setMaterialIncentiveStoreAdList(List<AdItem> materialIncentiveStoreAdList) {
        this.mMaterialIncentiveStoreAdList = materialIncentiveStoreAdList;
    }

    public void setMaterialListStoreAdList(List<AdItem> materialListStoreAdList) {
        this.mMaterialListStoreAdList = materialListStoreAdList;
    }

    public void setMaterialStoreAdList(List<AdItem> materialStoreAdList) {
        this.mMaterialStoreAdList = materialStoreAdList;
    }

    public void setMaterialpro_status(String materialpro_status) {
        this.materialpro_status = materialpro_status;
    }

    public void setPipIncentiveSuportAdChannelsList(List<AdItem> pipIncentiveSuportAdChannelsList) {
        this.pipIncentiveSuportAdChannelsList = pipIncentiveSuportAdChannelsList;
    }

    public void setRetain_window_status(int retain_window_status) {
        this.retain_window_status = retain_window_status;
    }

    public void setShareAdList(List<AdItem> shareAdList) {
        this.mShareAdList = shareAdList;
    }

    public void setStickerAdList(List<AdItem> stickerAdList) {
        this.mStickerAdList = stickerAdList;
    }

    public void setStudioAdList(List<AdItem> studioAdList) {
        this.mStudioAdList = studioAdList;
    }
}
