package imagecache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

/**
 * Cache of saved images backed by the disk.
 */
@Deprecated
public interface DiskCache {

    /**
     * Returns the disk cache file for the given cache key.
     *
     * @param cacheKey the cache key associated with the file.
     * @return A disk cache file.
     */
    File getFile(String cacheKey);

    /**
     * Writes the data of the given inputStream into the disk cache associated with the given cacheKey.
     *
     * @param cacheKey    the cache key associated with the file to be written.
     * @param inputStream the input stream containing the data to be written into the target entry.
     * @param progress    listener passed along while the stream is copied.
     * @return whether writing succeeded.
     */
    boolean write(String cacheKey, InputStream inputStream, IoUtils.CopyListener progress) throws IOException;

    /**
     * Writes the data of the given bitmap into the disk cache associated with the given cacheKey.
     *
     * @param cacheKey the cache key associated with the file to be written.
     * @param bitmap   the bitmap containing the data to be written into the target entry.
     * @return whether writing succeeded.
     */
    boolean writeBitmap(String cacheKey, Bitmap bitmap) throws IOException;

}
