/*
 * Reports whether external storage is mounted.
 */
package app.util;

import android.os.Environment;

/**
 * State of the external storage.
 */
public class StorageUtil {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
