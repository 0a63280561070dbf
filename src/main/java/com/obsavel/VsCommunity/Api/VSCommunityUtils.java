/*
 * Static helpers that community requests call before sending: one makes a request id, the other
 * checks connectivity.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

import app.log.ToastHelper;
import app.util.IdGenerator;
import app.util.NetworkUtils;

import com.obsavel.vcamera.R;

/**
 * Request ids and the network check of the community requests.
 */
public class VSCommunityUtils {

    public static String getRequestID(Context context) {
        // The id comes from IdGenerator alone.
        return IdGenerator.generateId();
    }

    /** Whether a request can go out; says so when asked and it cannot. */
    public static boolean isConnectNetWork(Context context, boolean showToast) {
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        // The returned result is the same whether or not the toast shows.
        if (!connected && showToast) {
            ToastHelper.showText(R.string.network_bad, -1, 0);
        }
        return connected;
    }
}
