/*
 * Formats millisecond times for display and checks file extensions against a fixed list of video
 * formats.
 */
package org.melvetor.danmaku.helper;

import java.util.Locale;

/**
 * Time formatting and media format checks used by the music and album screens.
 */
public class SystemUtility {
    private static final String[] VIDEO_FORMATS = {".mp4", ".3gp", ".mov", ".mkv", ".avi", ".flv", ".wmv",
            ".mpg", ".mpeg", ".m4v", ".ts", ".webm", ".rmvb", ".rm", ".vob", ".asf"};

    /** "mm:ss" of a time in milliseconds. */
    public static String getTimeMinSecFormt(int msec) {
        // Negative times count as 0, and the division drops the remainder: 65432 ms gives 65 s,
        // which prints as "01:05". Minutes are padded to two digits but grow to three past 99.
        int seconds = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "mm:ss.S" of a time in milliseconds, tenths of a second after the dot. */
    public static String formatMsecToMinuteAndMsec(int msec) {
        int ms = Math.max(msec, 0);
        // Adds the tenths digit: 65432 gives "01:05.4".
        return getTimeMinSecFormt(ms) + "." + (ms % 1000) / 100;
    }

    /** Whether an extension with its dot (".mp4") names a video format the player takes. */
    public static boolean isSupVideoFormatPont(String ext) {
        if (ext == null) return false;
        for (String format : VIDEO_FORMATS) {
            // The comparison ignores case, so ".MP4" matches, but the dot is required.
            if (format.equalsIgnoreCase(ext)) return true;
        }
        return false;
    }
}
