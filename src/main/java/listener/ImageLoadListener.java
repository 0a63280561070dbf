/*
 * Callbacks for one image load, each given the image URI and the target view; completion also
 * receives the decoded Bitmap, failure a LoadFailure reason.
 */
package listener;

import android.graphics.Bitmap;
import android.view.View;

import imageloader.LoadFailure;

/**
 * Told how the loading of an image goes.
 */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, LoadFailure failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
