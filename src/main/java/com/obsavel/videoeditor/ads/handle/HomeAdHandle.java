/*
 * Applies the same channel-and-cursor scheme to home-screen ads through one shared instance.
 * setAdChannel installs a reordered copy of a list, and getAdChannel tops that list up from
 * AdConfig.HOME_ADS. initAd logs the channel at the cursor, then posts a cursor increment to the
 * main thread.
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

public class HomeAdHandle {
    private static HomeAdHandle mHomeAdHandle;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;
    private Context mContext;

    private HomeAdHandle() {
        // Application context read from a static field and used only to get the main looper.
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {
        if (getAdListIndex() >= getAdChannel().size()) {
            return getAdChannel().get(0).getAd_id();
        } else {
            return getAdChannel().get(getAdListIndex()).getAd_id();
        }
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static HomeAdHandle getInstance() {
        if (mHomeAdHandle == null) {
            mHomeAdHandle = new HomeAdHandle();
        }
        return mHomeAdHandle;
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
                // There are no null checks here, so a null second entry or a null name on it
                // throws NullPointerException. For names [A, A, B] the result is [A, B, A].
                if (list.get(1).getName().equals(adItem.getName())) {
                    list.remove(1);
                    list.add(adItem);
                }
            }
        }
        List<AdItem> temp = new ArrayList<>();
        temp.addAll(list);
        return temp;
    }

    public List<AdItem> getAdChannel() {
        // Also refills a one-entry list, appending every default name after the kept entry: [X]
        // with three defaults becomes [X, d1, d2, d3].
        if (null == mAdChannel || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (null == mAdChannel) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.HOME_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.HOME_ADS[i]);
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
            // On the first call with a one-entry list this sees size 1, but getAdChannelName then
            // grows the list through getAdChannel, so later calls walk the appended defaults too.
            if (getAdListIndex() >= mAdChannel.size()) {
                return;
            }
        }
        String adChannelName = "";
        if (null == mAdChannel) {

            if (getAdListIndex() >= AdConfig.HOME_ADS.length) {
                return;
            }
            adChannelName = AdConfig.HOME_ADS[getAdListIndex()];
        } else {
            adChannelName = getAdChannelName();
        }

        AppLog.debug("TopHome", adChannelName);
        // The increment waits until the current main-thread message finishes, so calls made within
        // one turn read the same cursor.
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
