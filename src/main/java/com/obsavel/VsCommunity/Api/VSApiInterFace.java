/*
 * Callback shape shared by community requests. It is keyed by action id, so one listener can tell
 * several actions apart.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Told the answer of a community server action, on the request's thread: the action, its
 * retCode (1 success) and the whole response body; ("", 0, "") when the request failed.
 */
public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionId, int retCode, String body);
}
