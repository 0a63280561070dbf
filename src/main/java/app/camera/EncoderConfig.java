/*
 * Holds fixed H.264 encoder settings in a singleton that is created lazily. It also maps a frame's
 * pixel count to a scale factor by linear interpolation between FxConfig text-size constants.
 */
package app.camera;

import android.os.Environment;

import fx.FxConfig;

public class EncoderConfig {
	private static final String outputDir = Environment.getExternalStorageDirectory().getPath();
	private static final String defaultOutputPath = outputDir + "/video.mp4";

	private EncoderConfig() {
	}

	public int defaultWidth = 720;
	public int defaultHeight = 960;
	public final String mimeType = "video/avc"; // H.264 Advanced Video Coding
	public final int maxInputSize = 4 * 1024 * 1024;
	public final int iFrameInterval = 1;
	public final String outputPath = defaultOutputPath;

	/**
	 * The field is volatile so that the double-checked locking in getInstance publishes a fully
	 * built object.
	 */
	private static volatile EncoderConfig instance = null;
	private static final Object lock = new Object();

	/**
	 * Interpolates from TEXT_SIZE_MEDIUM at 230,400 pixels or fewer down to TEXT_SIZE_SMALL at
	 * 921,600 or more; a 720x960 frame has 691,200 pixels, which gives SMALL plus one third of
	 * (MEDIUM - SMALL).
	 */
	public static float getScaleForLargeFrame(int width, int height)
	{
		float scalor = 1.0f;
		float PIXEL_NUM = (float) width * height;
		int MIN_LIMIT = 480*480;
		int MAX_LIMIT = 960*960;
		if(PIXEL_NUM <= MIN_LIMIT)
			scalor = FxConfig.TEXT_SIZE_MEDIUM;
		else if(PIXEL_NUM >= MAX_LIMIT)
			scalor = FxConfig.TEXT_SIZE_SMALL;
		else
			scalor = FxConfig.TEXT_SIZE_SMALL + (FxConfig.TEXT_SIZE_MEDIUM-FxConfig.TEXT_SIZE_SMALL)*(MAX_LIMIT-PIXEL_NUM)/(MAX_LIMIT-MIN_LIMIT);

		return scalor;
	}

	/**
	 * Uses the same scheme between 76,800 and 230,400 pixels, from TEXT_SIZE_XLARGE down to
	 * TEXT_SIZE_LARGE; a 320x480 frame has 153,600 pixels and lands exactly midway.
	 */
	public static float getScaleForSmallFrame(int width, int height)
	{
		float scalor = 1.0f;
		float PIXEL_NUM = (float) width * height;
		int MIN_LIMIT = 240*320;
		int MAX_LIMIT = 480*480;
		if(PIXEL_NUM <= MIN_LIMIT)
			scalor = FxConfig.TEXT_SIZE_XLARGE;
		else if(PIXEL_NUM >= MAX_LIMIT)
			scalor = FxConfig.TEXT_SIZE_LARGE;
		else
			scalor = FxConfig.TEXT_SIZE_LARGE + (FxConfig.TEXT_SIZE_XLARGE-FxConfig.TEXT_SIZE_LARGE)*(MAX_LIMIT-PIXEL_NUM)/(MAX_LIMIT-MIN_LIMIT);

		return scalor;
	}

	public static EncoderConfig getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new EncoderConfig();
				}
			}
		}
		return instance;
	}
}
