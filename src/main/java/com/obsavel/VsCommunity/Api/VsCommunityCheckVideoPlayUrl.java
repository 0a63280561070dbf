/*
 * Checks on a worker thread whether a video URL can be reached, and reports one string result to a
 * listener. For "facebook" it issues a GET with a 30 second connect timeout and passes the
 * response body on a 200 status, or the error tag on any other status. For "instagram" it only
 * opens the stream and reports the OK tag, or the error tag when the open fails. Any other
 * exception also yields the error tag, and any other platform value produces no callback at all.
 */
package com.obsavel.VsCommunity.Api;

import app.log.AppLog;

import app.util.IdGenerator;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VsCommunityCheckVideoPlayUrl extends Thread {
    private String Url;
    private String platfrom;
    private VsCommunityCheckVideoPlayUrl.OnCheckURLListener mCheckURLListener;

    public VsCommunityCheckVideoPlayUrl(String url, String platfrom, VsCommunityCheckVideoPlayUrl.OnCheckURLListener mCheckURLListener) {
        Url = url;
        this.platfrom = platfrom;
        this.mCheckURLListener = mCheckURLListener;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because the thread was built without a Runnable.
        super.run();
        try {
            AppLog.debug("VsCommunityCheckVideoPlayUrl ============>", String.format("URL=%s;platfrom=%s", Url, platfrom));
            // A null platform throws here and ends in the outer catch, so the listener gets the
            // error tag.
            if (platfrom.equals("facebook")) {
                URL url = new URL(Url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30*1000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                int responseCode = connection.getResponseCode();

                AppLog.debug("VsCommunityCheckVideoPlayUrl ============>responseCode", String.valueOf(responseCode));
                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = connection.getInputStream();
                    String resultData = IdGenerator.readStreamToString(inputStream);
                    mCheckURLListener.CheckCallBake(resultData);
                } else {
                    // The Instagram error tag is also the failure result for the facebook branch.
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag);
                }
            } else if (platfrom.equals("instagram")) {
                try{
                    // Opening the stream is the whole check, since no bytes are read;
                    // HttpURLConnection raises FileNotFoundException for a 404 status, and other
                    // I/O errors reach the outer catch.
                    InputStream in = new BufferedInputStream(new URL(Url).openStream());
                    in.close();
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlOKTag);
                } catch (FileNotFoundException e) {
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag);
        }
    }

    /**
     * The callback runs on this worker thread, not on the Android main thread.
     */
    public interface OnCheckURLListener {
        void CheckCallBake(String retMeg);
    }
}
