/*
 * Holds process-wide settings as mutable static fields, such as feature switches, preview, export
 * and thumbnail sizes, text sizes and encoder choices, plus helpers that derive values from device
 * state. getCachePictureMaxWH combines a device-class default with the current screen size. The
 * feature and premium checks both depend on whether the app is debuggable, and the log level and
 * beautify setters validate or rescale their input before storing it. Every value is shared by all
 * callers, so a change made through any field or setter is seen everywhere.
 */
package fx;

import android.app.ActivityManager;
import android.content.Context;

import app.analytics.LogcatHelper;
import app.log.AppLog;
import app.log.Prefs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

public class FxConfig {
	
	public static int CONFIG_MODE;
	public static boolean ENABLE_CACHE = true;
	public static boolean ENABLE_PREVIEW = true;
	public static int PREVIEW_QUALITY = 0;
	public static boolean ENABLE_AUDIO = true;
	public static int THREAD_COUNT = 3;
	public static boolean DEBUG_MODE = false;

	public static boolean ENABLE_HW_DECODE = true;
	public static boolean ENABLE_HW_ENCODE = true;

	public static boolean ENABLE_WATERMARK = false;
	
	public static boolean ENABLE_EXPORT_LOG = false;
	public static boolean ENABLE_TRANSITIONS = false;
	
	
	public static boolean ENABLE_FILTERS = true;
	public static int    SAMPLE_SIZE = 256;
	public static boolean ENABLE_STABILIZE = true;
	public static boolean ENABLE_BEAUTY = true;

	public static int VIDEO_MIN_WIDTH = 2176;

	public static int VIDEO_MAX_WIDTH = 3840;

	public static boolean SHOW_FPS = false;
	public static boolean SHOW_DEBUG_INFO = false;
	

	public static float TEXT_SIZE_SMALL = 18.0f;
	public static float TEXT_SIZE_MEDIUM = 23.0f;
	public static float TEXT_SIZE_LARGE = 23.0f;
	public static float TEXT_SIZE_XLARGE = 36.0f;
	

	public static int KEY_ONE = 1211250229;
	public static int KEY_TWO = 1330664787;

	public static int MIN_CLIP_COUNT = 2;



	public static boolean ENABLE_LOOP = false;

	public static int MIN_WIDTH = 2176;

	public static boolean ENABLE_SNAP = false;

	public static int MAX_HEIGHT = 3840;

	/** Frames allocate their pixel buffer and bitmap when created. */
	public static boolean PREALLOCATE_FRAME = false;

	/** Fast video encoding type handed to the muxer; 0 where the GPU lacks advanced profile encoding. */
	public static int videoEncodeType = 1;

	/** Log level that export restores. */
	public static final int DEFAULT_LOG_LEVEL = 1;

	/** Short-side caps of a low quality output, by aspect bucket (near square, 4:3, 16:9). */
	public static int ENABLE_PREVIEW_WIDTH_BUCKET_1 = 720;
	public static int ENABLE_PREVIEW_WIDTH_BUCKET_2 = 720;
	public static int ENABLE_PREVIEW_WIDTH_BUCKET_3 = 720;


	public static String defaultPath = "";

	public static int PREVIEW_WIDTH = 720;
	public static int PREVIEW_HEIGHT = 1280;
	
	
	public static int EXPORT_WIDTH = 1088;
	public static int EXPORT_HEIGHT = 1920;
	public static int THUMB_WIDTH = 480;
	public static int THUMB_HEIGHT = 480;
	public static int THUMB_SIZE = 360;


	public static boolean ENABLE_SPLASH = true;
	public static boolean ENABLE_TUTORIAL = false;



	public static boolean ENABLE_UPDATE_CHECK = true;


	public static boolean ENABLE_ANALYTICS = false;
	private static int logLevel = 1;

	public static boolean ENABLE_CRASH_REPORT = false;


	private static boolean hardwareFlag = true;

	public static boolean ENABLE_ROTATE = false;




	public static boolean ENABLE_ZOOM = true;


	public static boolean ENABLE_CROP = false;


	public static boolean ENABLE_MUTE = false;

	public static boolean ENABLE_REVERSE = false;

	public static boolean ENABLE_FREEZE = false;

	public static boolean ENABLE_EFFECTS = true;

	public static float beautifyIntensity=5;

	public static boolean ENABLE_VOICE = false;





	// default max width or height of cached pictures, limited by the screen size
	public static int getCachePictureMaxWH(boolean isWidth) {
		// Starts from 1280 by 720 on low-resolution devices and 1920 by 1080 otherwise, then caps
		// width by the longer screen side and height by the shorter; a device that is not
		// low-resolution with a 720 by 1280 screen gets width min(1920, 1280) = 1280 and height
		// min(1080, 720) = 720, and a side that is not positive skips the cap.
		int nMaxWidthHeight = 0;
		if(VideoEditorApplication.isLowResDevice()){
			if(isWidth){
				nMaxWidthHeight = 1280;
			}else{
				nMaxWidthHeight = 720;
			}
			
		}else{
			if(isWidth){
				nMaxWidthHeight = 1920;
			}else{
				nMaxWidthHeight = 1080;
			}
		}
		
		if(isWidth){
			int mMax_maxWH = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
			if(mMax_maxWH>0){
				nMaxWidthHeight = Math.min(nMaxWidthHeight, mMax_maxWH);
			}
		}else{
			int mMin_maxWH = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
			if(mMin_maxWH>0){
				nMaxWidthHeight = Math.min(nMaxWidthHeight, mMin_maxWH);
			}																																	
		}
		

		AppLog.info(null, "FxConfig.getDefaultCachePictrueMaxWH "+" isWidth:"+isWidth+" size:"+nMaxWidthHeight);
		return nMaxWidthHeight;
	}

	public static int getLogLevel() {
		return logLevel;
	}

	public static void setLogLevel(int mLogLevel) {
		// Zero and negative levels are ignored, leaving the previous level in place.
		if(mLogLevel>0){
		logLevel = mLogLevel;
		}
	}

	public static boolean isFeatureEnabled(Context context) {
		boolean isOpen = false;
		// Non-debuggable builds always get false; only debuggable builds see hardwareFlag, which
		// starts true.
		if (Tools.isAppDebuggable(context)) {
			isOpen = hardwareFlag;
		}else{
			isOpen = false;
		}
		return isOpen;
	}
	
	
	public static boolean isLowMemoryDevice(Context context) {
		boolean isLowMemoryDevice=false;
		// An invalid context yields false without querying the system; otherwise the answer is
		// ActivityManager.isLowRamDevice.
		if(LogcatHelper.isContextValid(context)){
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			isLowMemoryDevice = activityManager != null && activityManager.isLowRamDevice();
		}
		return isLowMemoryDevice;
	}

	public static int getVideoRateControlId() {

		// Reads the stored rate control id, passing 0 as the default.
		int videoRateControlId = Prefs.getRateControlId(VideoEditorApplication.g(), 0);
		AppLog.info("FxConfig","getVideoRateControlId videoRateControlId:"+videoRateControlId);
		return videoRateControlId;
	}

	public static int getDefaultQuality(boolean forBitrate) {
		int defaultBitrateOrCrf;
		// Returns 5 when asked for the bitrate default and 50 otherwise.
		if(forBitrate){
			defaultBitrateOrCrf=5;
		}else{
			defaultBitrateOrCrf=50;
		}
		return defaultBitrateOrCrf;
	}

	public static boolean isPremiumUnlocked( ) {

		// Unlocking follows the debuggable check, called with a null context.
		return Tools.isAppDebuggable(null);
	}

	public static void setBeautifyIntensity(int beautify_intensity) {
		// Input is not clamped: 50 gives 3.0, and 150 gives 7.0.
		beautifyIntensity=(beautify_intensity*4f/100.0f)+1f;//[0-100]->[1-5]
		AppLog.info( "FxConfig", "beautify_intensity:"+beautifyIntensity);
	}

}
