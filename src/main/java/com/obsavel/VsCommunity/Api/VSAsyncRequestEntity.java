/*
 * Holds only the callback type through which a request hands back its raw JSON text.
 */
package com.obsavel.VsCommunity.Api;

/**
 * An asynchronous community server request and the listener of its response.
 */
public class VSAsyncRequestEntity {

    /** Told the response body, "" when the request failed. */
    public interface ResponseListener {
        void ResponseCallBack(String json);
    }
}
