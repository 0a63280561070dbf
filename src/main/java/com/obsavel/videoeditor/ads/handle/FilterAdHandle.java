/*
 * Tracks which ad channel to try next for the camera filter incentive ad, using one shared
 * instance that holds a channel list and a cursor. setAdChannel installs a list, first moving a
 * repeated second channel to the end. getAdChannel falls back to AdConfig names with empty ids
 * when the held list is missing or empty. Each initAd call logs the channel at the cursor and
 * posts a cursor increment to the main thread; it does nothing once the cursor reaches the list
 * end.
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

public class FilterAdHandle {
    private static FilterAdHandle mMaterialStoreAdHandle;

    private List<AdItem> mAdChannel;
    /**
     * Cursor into the channel list. initAd only ever raises it, so setAdListIndex is the only way
     * to move it back.
     */
    private int mAdListIndex = 0;
    /**
     * Application context, kept only to reach the main looper in initAd.
     */
    private Context mContext;

    private FilterAdHandle() {
        mContext = VideoEditorApplication.getAppContext();
    }

    private String getAdChannelId() {
        // Once the cursor is past the end, this falls back to the first channel's id instead of
        // throwing.
        if (getAdListIndex() >= getAdChannel().size()) {
            return getAdChannel().get(0).getAd_id();
        } else {
            return getAdChannel().get(getAdListIndex()).getAd_id();
        }
    }

    private String getAdChannelName() {
        // Has no bounds check of its own; initAd calls it only after confirming the cursor is
        // below the list size.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static FilterAdHandle getInstance() {
        if (null == mMaterialStoreAdHandle) {
            mMaterialStoreAdHandle = new FilterAdHandle();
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
                // Only index 1 is compared with index 0. For names [A, A, B] the list becomes [A,
                // B, A], and the last entry is the first entry's object again.
                if (list.get(1) != null && list.get(1).getName() != null && adItem != null) {
                    if (list.get(1).getName().equals(adItem.getName())) {
                        list.remove(1);
                        list.add(adItem);
                    }
                }
            }
        }
        // The copy is new, but the reordering above has already been applied to the caller's list.
        List<AdItem> temp = new ArrayList<>();
        temp.addAll(list);
        return temp;
    }

    public List<AdItem> getAdChannel() {
        if (null == mAdChannel || mAdChannel.size() == 0) {
            if (null == mAdChannel) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.CAMERA_INCENTIVE_FILTER_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.CAMERA_INCENTIVE_FILTER_ADS[i]);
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
            // A list set to empty has size 0 here, so initAd returns at once and never reaches the
            // default fill in getAdChannel.
            if (getAdListIndex() >= mAdChannel.size()) {
                return;
            }
        }
        String adChannelName = "";
        if (null == mAdChannel) {
            if (getAdListIndex() >= AdConfig.CAMERA_INCENTIVE_FILTER_ADS.length) {
                return;
            }
            adChannelName = AdConfig.CAMERA_INCENTIVE_FILTER_ADS[getAdListIndex()];
        } else {
            adChannelName = getAdChannelName();
        }

        AppLog.info("video_show_ad_log", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName);
        // In this concatenation getAdChannel() runs before mAdChannel.size(), so the list exists
        // by then even if it was null on entry.
        AppLog.info("MaterialDialog", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adChannelName + "==" + getAdChannel().size() + "==" + mAdChannel.size());
        // The increment is posted rather than done inline, so it lands after the current
        // main-thread message; two calls in the same turn log the same cursor.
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
