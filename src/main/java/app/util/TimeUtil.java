/*
 * Time helpers: current milliseconds, formatted timestamps and dates, a stopwatch in a static
 * start time, and a per-view double-click filter on a lazily created shared instance.
 */
package app.util;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.log.AppLog;

public class TimeUtil {
	private static  String TAG = "TimeUtil";
	public static long now() {
		return System.currentTimeMillis();
	}

	public static String formatTime(long time, boolean isShowSymbol) {
		// The default pattern gives 17 digits with no separators; isShowSymbol adds dashes,
		// colons, a space and a dot.
		String pattern = "yyyyMMddHHmmssSSS";
		if (isShowSymbol) {
			pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(time));
	}

	private static long startTime;
	public static void markStart() {
		startTime = now();
	}
	/**
	 * Measured from the last markStart; before any call startTime is 0, so the result is the full
	 * epoch time.
	 */
	public static long elapsedSinceStart() {
		return now() - startTime;
	}
	/**
	 * 当前时间，毫秒
	 */
	public static long currentMillis() {
		return System.currentTimeMillis();
	}
	/**
	 * uinx时间戳转日期
	 * @param timestamp 单位秒
	 */
	public static String formatDate(long timestamp){
		try{
		    Calendar calendar = Calendar.getInstance();
		    // Seconds become milliseconds; MONTH is zero-based, hence the +1, and fields are not
		    // zero-padded, so the fifth of March reads as year-3-5.
		    calendar.setTimeInMillis(timestamp*1000);
			return calendar.get(Calendar.YEAR)  + "-" +
					(calendar.get(Calendar.MONTH) + 1)  + "-" +calendar.get(Calendar.DATE) ;
		}catch(Exception e ){
			return "2000-01-01";
		}
	}
	public static TimeUtil instance = null;
	public static TimeUtil getInstance() {
		if (instance == null) {
			instance = new TimeUtil();
		}
		return instance;
	}

	/**
	 * The first click on a view compares against 0 and returns false. With maxTime 500, clicks at
	 * t and t+300 return true without updating lastClickTime, so a third click at t+600 is
	 * measured from t and returns false.
	 */
	public boolean isFastDoubleClick(View view, long maxTime) {
		ClickRecord record = clickRecords.get(view);
		long lastTime = 0;
		long nowClickTime = System.currentTimeMillis();
		if (record == null) {
			record = new ClickRecord();
			record.view = view;
			record.lastClickTime = nowClickTime;
			clickRecords.put(view, record);
		} else {
			lastTime = record.lastClickTime;
		}
		long timeBig = nowClickTime - lastTime;
		AppLog.info(TAG, "isFastDoubleClick timeDouble:" + timeBig);
		if (0 < timeBig && timeBig < maxTime) {
			AppLog.info(TAG, "isFastDoubleClick " + view.getClass().getName() + " is clicked too faster,please slower more....");
			return true;
		}
		record.lastClickTime = nowClickTime;
		return false;
	}

	class ClickRecord {
		View view;
		public long lastClickTime;
	}
	HashMap<View, ClickRecord> clickRecords = new HashMap<View, ClickRecord>();
}
