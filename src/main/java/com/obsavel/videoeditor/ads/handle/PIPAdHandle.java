/*
 * Tracks which ad channel to try next for the camera picture-in-picture incentive ad, using one
 * shared instance that holds a channel list and a cursor. setAdChannel installs a reordered copy
 * of a list, and getAdChannel fills a missing or empty list from AdConfig names with empty ids.
 * Each initAd call logs the channel at the cursor and posts a cursor increment to the main thread,
 * stopping at the list end.
 */
package com.obsavel.videoeditor.ads.handle;

import app.log.AppLog;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

public class PIPAdHandle {
    private static PIPAdHandle mMaterialStoreAdHandle;

    private List<AdItem> mAdChannel;
    /**
     * Cursor into the channel list. Only initAd raises it, and only setAdListIndex can set it
     * lower.
     */
    private int mAdListIndex = 0;
    private Context mContext;

    private PIPAdHandle() {
        mContext = VideoEditorApplication.getAppContext();
    }

    private String getAdChannelId() {
        // Once the cursor is past the end, this falls back to the first channel's id.
        if (getAdListIndex() >= getAdChannel().size()) {
            return getAdChannel().get(0).getAd_id();
        } else {
            return getAdChannel().get(getAdListIndex()).getAd_id();
        }
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static PIPAdHandle getInstance() {
        if (null == mMaterialStoreAdHandle) {
            mMaterialStoreAdHandle = new PIPAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    private List<AdItem> upData(List<AdItem> list) {
        // an empty channel list is parsed as null: no channels
        if (list == null) {
            return null;
        }
        AdItem adItem = null;
        // 第二项与第一项渠道相同时移到末尾
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                adItem = list.get(0);
            } else if (i == 1) {
                // A null second entry or a null name on it throws NullPointerException here. For
                // names [A, A, B] the list becomes [A, B, A], reusing the first entry's object.
                if (list.get(1).getName().equals(adItem.getName())) {
                    list.remove(1);
                    list.add(adItem);
                }
            }
        }
        // The returned list is new, but the caller's list has already been reordered in place.
        List<AdItem> temp = new ArrayList<>();
        temp.addAll(list);
        return temp;
    }

    public List<AdItem> getAdChannel() {
        if (null == mAdChannel || mAdChannel.size() == 0) {
            if (null == mAdChannel) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.CAMERA_INCENTIVE_PIP_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.CAMERA_INCENTIVE_PIP_ADS[i]);
                item.setAd_id("");
                mAdChannel.add(item);
            }
        }
        return mAdChannel;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void initAd() {
        if (null != mAdChannel) {
            // After setAdChannel with an empty list, size is 0 here, so every call returns without
            // logging or advancing.
            if (getAdListIndex() >= mAdChannel.size()) {
                return;
            }
        }
        String adChannelName = "";
        if (null == mAdChannel) {
            if (getAdListIndex() >= AdConfig.CAMERA_INCENTIVE_PIP_ADS.length) {
                return;
            }
            adChannelName = AdConfig.CAMERA_INCENTIVE_PIP_ADS[getAdListIndex()];
        } else {
            adChannelName = getAdChannelName();
        }

        AppLog.info("video_show_ad_log", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        // getAdChannel() is evaluated before mAdChannel.size(), so the size read does not hit a
        // null list even when none was set.
        AppLog.info("MaterialDialog", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName + "==" + getAdChannel().size() + "==" + mAdChannel.size());
        // Because the increment is posted to the main looper, the cursor changes only after the
        // current main-thread message ends.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    public void setAdChannel(List<AdItem> list) {
        this.mAdChannel = upData(list);
    }

    public void setAdListIndex(int index) {
        this.mAdListIndex = index;
    }
}
