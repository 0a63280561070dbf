/*
 * Progress callback for reading a response.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Told how many bytes of a response were just read, to show the progress.
 */
public interface VSCommunityUI {
    void OnVideoShowUpdateUI(int bytesRead);
}
