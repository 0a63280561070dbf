package com.obsavel.videoeditor.network;

import app.download.DownloadCallback;

/**
 * Results of the app's server requests.
 */
public class HttpRequest {

    /** success with the response body, or failure with why */
    public interface ResultListener extends DownloadCallback {
    }
}
