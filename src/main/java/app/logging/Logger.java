package app.logging;

/**
 * Log sink abstraction; return values are whatever the backing logger reports.
 */
public interface Logger {
    int debug(String tag, String message);

    int info(String tag, String message);
}
