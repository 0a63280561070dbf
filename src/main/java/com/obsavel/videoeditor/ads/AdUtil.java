/*
 * Builds an ad's display title: non-debuggable builds get the given title, debuggable ones get the
 * channel and ad name.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.activity.Tools;

/**
 * @ClassName: AdUtil
 */

public class AdUtil {

    private static final boolean isShowAdName = false;

    public static String showAdNametitle(Context mContext, String mTitle, String mAdChannel, String mAdName) {
        if (!Tools.isAppDebuggable(mContext)) {
            // A null or empty title becomes "".
            return mTitle == null || mTitle.equals("") ? "" : mTitle;
        }

        // facebook 广告名只保留最后一个下划线之后的部分
        if (mAdChannel.equals("facebook")) {
            // "a_b_c" becomes "c"; without an underscore, lastIndexOf gives -1 and the whole name
            // is kept.
            mAdName = mAdName.substring(mAdName.lastIndexOf("_") + 1, mAdName.length());
        }
        return mAdChannel + "==" + mAdName;
    }

}
