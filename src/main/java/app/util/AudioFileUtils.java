/*
 * Decides from the text after a path's last dot whether the file is MP3, AAC or M4A, so callers
 * can reject other audio.
 */
package app.util;

/**
 * 音频文件工具类
 */

public class AudioFileUtils {

    /**
     * 判断aac,mp3,m4a等格式是否支持
     *
     */
    public static boolean isSupportedAudio(String path) {
        if (path == null) return false;
        int len = path.lastIndexOf(".");
        if (len > -1) {
            // Only the text from the last dot counts, with case ignored: "a.b.MP3" passes, and a
            // path with no dot fails.
            String ext = path.substring(len);
            if (ext.equalsIgnoreCase(".mp3")
                    || ext.equalsIgnoreCase(".aac")
                    || ext.equalsIgnoreCase(".m4a")) {
                return true;
            }
        }
        return false;
    }
}
