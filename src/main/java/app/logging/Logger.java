package app.logging;

/**
 * Log sink abstraction; return values are whatever the backing logger reports.
 */
public interface Logger {
    int debug(String tag, String message);

    int info(String tag, String message);

    /** Logs a caught exception with its stack trace through the shared logger. */
    static void logException(Throwable e) {
        LoggerProvider.getLogger().info("Logger", android.util.Log.getStackTraceString(e));
    }
}
