/*
 * Picks a directory for cached files: a folder under external storage when that storage is
 * mounted, otherwise the app's internal cache directory, and creates it if it does not exist yet.
 */
package app.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCacheDir {
    private File cacheDir;

    public DiskCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            this.cacheDir = context.getCacheDir();
        }
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

}
