/*
 * Writes a message and its throwable to the debug log under one fixed tag.
 */
package support;

import android.util.Log;

/**
 * Logs an error message with its cause.
 */
public class ErrorLog {

	public static void d(String msg, Throwable th) {
		Log.d("ErrorLog", String.valueOf(msg), th);
	}
}
