/*
 * Formats the JVM heap maximum, current total and free size from Runtime as megabytes, rounded
 * half-up to four places by MathUtil.roundDouble, and logs that line only when AppLog is enabled.
 */
package app.util;

import java.math.BigDecimal;

import app.log.AppLog;

public class MemoryInfo {

    public static String getMemoryInfo() {
        // The 1024.000 literal forces floating-point division, so 268435456 bytes yields 256.0
        // rather than an integer quotient.
        String maxMemory = MathUtil.roundDouble(Runtime.getRuntime().maxMemory() / (1024 * 1024.000), 4, BigDecimal.ROUND_HALF_UP) + "MB";
        String totalMemory = MathUtil.roundDouble(Runtime.getRuntime().totalMemory() / (1024 * 1024.000), 4, BigDecimal.ROUND_HALF_UP) + "MB";
        String freeMemory = MathUtil.roundDouble(Runtime.getRuntime().freeMemory() / (1024 * 1024.000), 4, BigDecimal.ROUND_HALF_UP) + "MB";
        return "HeapMemory max:" + maxMemory + " total:" + totalMemory + " free:" + freeMemory;
    }

    public static double getMaxHeapMb() {
        return MathUtil.roundDouble(Runtime.getRuntime().maxMemory() / (1024 * 1024.000), 4, BigDecimal.ROUND_HALF_UP);
    }

    public static void logMemory(String msg) {
        if (!AppLog.enabled) return;
        if (msg != null) {
            AppLog.info("SystemRuntimeInfo", msg + " " + getMemoryInfo());
        } else {
            AppLog.info("SystemRuntimeInfo", getMemoryInfo());
        }
    }
}
