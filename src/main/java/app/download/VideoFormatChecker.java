/*
 * Decides from a file name's extension whether it is a supported video.
 */
package app.download;

import org.melvetor.danmaku.helper.SystemUtility;

public class VideoFormatChecker {

	//检查文件是否为视频文件
	public static boolean isVideoFile(String filename) {
		if (filename == null || filename.equals("")) {
			return false;
		}
		// Takes the text from the last dot onward, dot included, so "clip.v2.mp4" gives ".mp4".
		int pos = filename.lastIndexOf(".");
		if (pos == -1) {
			return false;
		}
		String ext = filename.substring(pos);
		if (SystemUtility.isSupVideoFormatPont(ext)) {
			return true;
		}

		return false;
	}
}
