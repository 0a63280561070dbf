/*
 * Wraps android.util.Log with a global switch and a fallback tag. Nothing is written until init
 * sets enabled. After that, debug, info, warn, error and logException each drop a null message,
 * append the current thread's name after " | ", and use the given tag, or the default tag when
 * that one is null or empty. The arrayToString and stackTraceToString helpers only build strings
 * and do not check the switch.
 */
package app.log;

import android.content.Context;
import android.util.Log;

import app.analytics.LogcatHelper;

import com.obsavel.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public  class AppLog {

    private static String defaultTag = "vcamera";
    /**
     * False until init turns it on, and no method in this class sets it back to false.
     */
    public static boolean enabled;

    public static void debug(String tag, String message) {
        if (!enabled) {
            return;
        }
        if (message == null) {
            return;
        }

        // For message "start" logged on the main thread, the line reads "start | main".
        message = message + " | " + Thread.currentThread().getName();

        if (tag != null && tag.length() > 0) {
            Log.d(tag, message);
        } else {
            Log.d(defaultTag, message);
        }
    }

    public static void error(String tag, String message) {
        if (!enabled) {
            return;
        }
        if (message == null) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (tag != null && tag.length() > 0) {
            Log.e(tag, message);
        } else {
            Log.e(defaultTag, message);
        }
    }

    public static void logException(String tag, Throwable throwable) {
        if (!enabled) {
            return;
        }

        if (throwable == null) {
            return;
        }

        // The whole printStackTrace output becomes the message, so any "Caused by" chain is logged
        // with it.
        String message = stackTraceToString(throwable);

        if (message == null) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (tag != null && tag.length() > 0) {
            Log.e(tag, message);
        } else {
            Log.e(defaultTag, message);
        }
    }

    /**
     * Joins the values with " | ", so {1, 2, 3} gives "1 | 2 | 3". A null or empty array yields
     * null rather than an empty string.
     */
    public static String arrayToString(int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            buffer.append(array[i]);
            if (i != array.length - 1) {
                buffer.append(" | ");
            }
        }

        return buffer.toString();
    }

    /**
     * Joins the same way as the int version. Each element goes through
     * StringBuffer.append(Object), so a null element appears as "null".
     */
    public static String arrayToString(Object[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            buffer.append(array[i]);
            if (i != array.length - 1) {
                buffer.append(" | ");
            }
        }

        return buffer.toString();
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void info(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (message == null) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();

        if (tag != null && tag.length() > 0) {
            Log.i(tag, message);
        } else {
            Log.i(defaultTag, message);
        }
    }

    /**
     * Turns logging on when either check passes. When both fail it leaves enabled as it was rather
     * than clearing it.
     */
    public static void init(Context context) {
        if (LogcatHelper.isContextValid(context)) {
            enabled = true;
        } else {
            if (Tools.isAppDebuggable(context)) {
                enabled = true;
            }
        }
    }

    public static void warn(String tag, String message) {
        if (!enabled) {
            return;
        }

        if (message == null) {
            return;
        }

        message = message + " | " + Thread.currentThread().getName();
        if (tag != null && tag.length() > 0) {
            Log.w(tag, message);
        } else {
            Log.w(defaultTag, message);
        }
    }

}
