/*
 * Narrows the generic key-value cache contract to String keys and Bitmap values.
 */
package app.cache;

import android.graphics.Bitmap;

public interface BitmapCache extends Cache<String, Bitmap> {
}
