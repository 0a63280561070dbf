/*
 * Stores the app's user settings and flags as key-value pairs in the one SharedPreferences file
 * "user_info", through static getter and setter pairs that each open the file, read or write one
 * key, and return. The class holds no state of its own, so every value lasts across runs and any
 * caller with a Context sees the same data. Getters supply a default when a key is absent. Several
 * boolean checks combine a stored flag with a stored timestamp so that an unlock expires after a
 * fixed period. Most setters write synchronously with commit; the two Google Play setters use
 * apply.
 */
package app.camera.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.util.DeviceUtil;

public class UserPrefs {
	
	/**
	 * Opens user_info with MODE_MULTI_PROCESS, which makes the platform check the file on disk for
	 * changes even when it is already loaded in this process, so values written by another process
	 * are picked up. The GDPR and ad-URL accessors use this mode; the rest open the same file with
	 * MODE_PRIVATE.
	 */
	public static boolean isGdprRefuseNumberZero(Context context) {
        SharedPreferences adPrefs = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        int refuseNumber = adPrefs.getInt("gdpr_refuse_number", 0);
        // True when the count was never stored (default 0) and also for any negative stored value,
        // since the test is <= 0 rather than == 0.
        return refuseNumber <= 0;
    }

    public static void setGdprRefuseNumber(Context context, int number) {
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        Editor edit = userInfoSp.edit();
        edit.putInt("gdpr_refuse_number", number);
        // commit writes to disk before returning; its boolean success result is ignored here.
        edit.commit();
    }
    
	public static boolean isGdprEuAuthorized(Context context) {
        SharedPreferences adPrefs = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        // Defaults to false, so a user with no stored answer counts as not authorized.
        return adPrefs.getBoolean("gdpr_eu_authorized", Boolean.FALSE);
    }

    public static void setGdprEuAuthorized(Context context, boolean isAuthorized) {
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        Editor edit = userInfoSp.edit();
        edit.putBoolean("gdpr_eu_authorized", isAuthorized);
        edit.commit();
    }

    public static String getGdprCountryCode(Context context) {
        SharedPreferences adPrefs = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        // Returns an empty string, not null, when no country code was saved.
        return adPrefs.getString("gdpr_country_code", "");
    }

    public static void setGdprCountryCode(Context context, String countryCode) {
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        Editor edit = userInfoSp.edit();
        edit.putString("gdpr_country_code", countryCode);
        edit.commit();
    }

    public static Boolean getIsAdUrl(Context context) {
        SharedPreferences adPrefs = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        // Unlike the GDPR flag, this one defaults to true when never stored.
        return adPrefs.getBoolean("is_ad_url", Boolean.TRUE);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws a
     * NullPointerException; the same holds for every setter in this class that takes a Boolean.
     */
    public static void setIsAdUrl(Context context, Boolean isAdUrl) {
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        Editor edit = userInfoSp.edit();
        edit.putBoolean("is_ad_url", isAdUrl);
        edit.commit();
    }

    public static String getIsAdUrlPath(Context context) {
        SharedPreferences adPrefs = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        return adPrefs.getString("is_ad_url_path", "");
    }

    public static void setIsAdUrlPath(Context context, String isAdUrlPath) {
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "user_info", Context.MODE_MULTI_PROCESS);
        Editor edit = userInfoSp.edit();
        edit.putString("is_ad_url_path", isAdUrlPath);
        edit.commit();
    }

	public static Boolean getIsAppFirstRunV2(Context context) {
		SharedPreferences sp =  context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reads as a first run until setIsAppFirstRunV2
		// stores false.
		return sp.getBoolean("is_app_first_run_v2", Boolean.TRUE);
	}
	
	public static void setIsAppFirstRunV2(Context context, Boolean isFirst) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("is_app_first_run_v2", isFirst);
		edit.commit();
	}
	
	public static Boolean getCameraBackgroundSoundEnable(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Background sound is on by default.
		return sp.getBoolean("cameraBackgroundSoundEnable", true);
	}
	
	public static void setCameraBackgroundSoundEnable(Context context,
			Boolean isEnable) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("cameraBackgroundSoundEnable", isEnable);
		edit.commit();
	}
	
	public static void setPhotoQuality(Context context, int photoQuality) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("photo_quality", photoQuality);
		edit.commit();
	}
	
	public static int getPhotoQuality(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns 0 when no photo quality was stored.
		return sp.getInt("photo_quality", 0);
	}
	
	/**
	 * 设置挽留弹窗状态
	 */
	public static void setRetainWindowStatus(Context context, int status) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("retain_window_status", status);
		edit.commit();
	}

	public static int getRetainWindowStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to 1, not 0, when no status was stored.
		int status = sp.getInt("retain_window_status", 1);
		return status;
	}
	
	
	/**
	 * Writes the same appAdChannel key as setAppAdChannel, so the two setters overwrite each other
	 * and both getters return whichever value was written last.
	 */
	public static void setAppAdChannelFallback(Context context, String appAdChannel) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("appAdChannel", appAdChannel);
		edit.commit();
	}
	
	public static String getAppAdChannelFallback(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getString("appAdChannel", "");
	}
	
	public static void setAppAdChannel(Context context, String appAdChannel) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("appAdChannel", appAdChannel);
		edit.commit();
	}
	
	public static String getAppAdChannel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getString("appAdChannel", "");
	}
	
	
	public static void setIsNewUser(Context context, Boolean _isNew) {

		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("is_new_user", _isNew);
		edit.commit();
	}

	public static Boolean getIsNewUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to false, the opposite of the first-run flags, so this returns true only after
		// setIsNewUser(true) has been stored.
		return sp.getBoolean("is_new_user", Boolean.FALSE);
	}
	
	/******************视频录制清晰度设置************************/
	/**
	 * 设置录制清晰度
	 */
	public static void setVideoQuality(Context context, int videoQuality) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("video_quality", videoQuality);
		edit.commit();
	}
	/**
	 * 获取录制清晰度
	 */
	public static int getVideoQuality(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns 0 when no recording quality was stored, the same default as photo quality.
		return sp.getInt("video_quality", 0);
	}
	/******************视频录制清晰度设置************************/
	
	public static Boolean isCameraIncentiveFilterAdUnlocked(Context context) {
		// The unlock counts only while the stored flag is true and less than one day has passed
		// since the stored unlock time.
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		flag = sp.getBoolean("camera_incentive_filter_ad_unlock", false);
		long cameraIncentiveFilterAdUnLockedTime = sp.getLong("camera_incentive_filter_ad_unlock_time", 0);
		// The period is 1000*60*60*24 = 86,400,000 ms, which fits in an int. Because the test is
		// >=, an unlock stored at time T reads true at T plus 23 hours and false from exactly T
		// plus 24 hours. A true flag with no stored time falls back to 0, so the elapsed time is
		// the whole epoch and the result is false.
		if (flag) {
			//设置有效期
			if ((System.currentTimeMillis() - cameraIncentiveFilterAdUnLockedTime) >= (1000 * 60 * 60 * 24 * 1)) {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 返回pip激励广告是否已解锁
	 * @return true：已解锁
	 */
	public static Boolean isCameraIncentivePipAdUnlocked(Context context) {
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		flag = sp.getBoolean("camera_incentive_pip_ad_unlock", false);
		long cameraIncentivePipAdUnLockedTime = sp.getLong("camera_incentive_pip_ad_unlock_time", 0);
		// Same one-day rule as the filter unlock, applied to the pip flag and its own timestamp
		// key.
		if (flag) {
			//设置有效期
			if ((System.currentTimeMillis() - cameraIncentivePipAdUnLockedTime) >= (1000 * 60 * 60 * 24 * 1)) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 获取Google Play订阅是否支持
	 */
	public static Boolean getGooglePlaySub(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to false, so without a stored subscription isVip and isProPurchased both return
		// false.
		Boolean isSub = sp.getBoolean("google_play_sub", false);
		return isSub;
	}
	/**
	 * VIP: the stored Google Play subscription state.
	 */
	public static boolean isVip(Context context) {
		return getGooglePlaySub(context);
	}

	/**
	 * Pro materials come with the same subscription.
	 */
	public static boolean isProPurchased(Context context) {
		return getGooglePlaySub(context);
	}

	/**
	 * 设置Google Play订阅是否支持
	 */
	public static void setGooglePlaySub(Context context, Boolean b) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("google_play_sub", b);
		// apply updates the in-memory value at once and writes to disk in the background, so a
		// getter called right afterwards already sees the new value.
		edit.apply();
	}
	/**
	 * 获取Google Play商品sku
	 */
	public static String getGooglePlaySku(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String string = sp.getString("google_play_sku", "");
		return string;
	}
	/**
	 * 设置Google Play商品sku
	 */
	public static void setGooglePlaySku(Context context, String eqSku) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("google_play_sku", eqSku);
		edit.apply();
	}
	
	public static Boolean getIsFirstRun(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// The key is is_first_run followed by the value from DeviceUtil.getVersionCode, so each
		// distinct value gets its own flag, each defaulting to true.
		Boolean isFirstRun = sharedPreferences.getBoolean("is_first_run"
				+ DeviceUtil.getVersionCode(context), true);
		return isFirstRun;
	}
	
	/**
	 *设置弹窗确认解锁VIP权益的次数
	 */
	public static void setToggleVipRightsCount(Context context, int number) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("toggle_vip_rights_count", number);
		edit.commit();
	}
	/**
	 *获取弹窗确认解锁VIP权益的次数
	 */
	public static int getToggleVipRightsCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns 0 when the count was never stored.
		int number = sp.getInt("toggle_vip_rights_count", 0);
		return number;
	}
	
	/**
	 *设置是否已初始化文件夹表数据
	 */
	public static void setIsInitFolderTableData(Context context,
			Boolean isInit) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("is_init_folder_table_data", isInit);
		edit.commit();
	}
	/**
	 * 获取是否已初始化文件夹表数据
	 */
	public static Boolean getIsInitFolderTableData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to false, so the folder table counts as not initialized until the setter stores
		// true.
		return sharedPreferences.getBoolean("is_init_folder_table_data",false);
	}

	
	/******************素材包解锁************************/
	/**
	 * 素材状态 true：解锁 false：锁定
	 */
	public static Boolean isMaterialUnlocked(Context context) {
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		flag = sp.getBoolean("material_lock",false);
		long materialUnLockedTime = sp.getLong("MaterialUnLockedTime", 0);
		// A stored true under material_lock counts as unlocked, checked against
		// MaterialUnLockedTime under the same one-day rule: still true 23 hours after that time,
		// false from 24 hours on.
		if (flag) {
			//设置有效期
			if ((System.currentTimeMillis() - materialUnLockedTime) >=  (1000 * 60 * 60 * 24 * 1)) {
				flag = false;
			}
		}
		return flag;
	}
	/******************素材包解锁************************/
	
	/******************素材包广告解锁********************/
	/**
	 * 视频广告解锁素材状态 true：解锁 false：锁定
	 */
	public static Boolean isMaterialLockAdUnlocked(Context context) {
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		flag = sp.getBoolean("material_lock_ad", false);
		long materialAdUnLockedTime = sp.getLong("MaterialAdUnLockedAdTime", 0);
		// Ad unlocks last a week: 7*86,400,000 = 604,800,000 ms, still within int range. An unlock
		// at T reads true at T plus six days and false from T plus seven days.
		if (flag) {
			//视频广告解锁设置有效期：一周
			if ((System.currentTimeMillis() - materialAdUnLockedTime) >= 7*(1000 * 60 * 60 * 24)) {
				flag = false;
			}
		}
		return flag;
	}
	/******************素材包广告解锁********************/
	
	/**
	 * 设置上次弹窗日期
	 */
	public static void setLatestRateDialogDate(Context context, String latestRateDialogDate) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("latest_rate_dialog_date", latestRateDialogDate);
		edit.commit();
	}
	/**
	 *获取上次弹窗日期
	 */
	public static String getLatestRateDialogDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns an empty string when no rate-dialog date was stored; the date is kept as
		// whatever text the setter received.
		return sp.getString("latest_rate_dialog_date", "");
	}
	
	/*******背景音乐下得的类目************/
	public static void setMusicCategoryList(Context context, String mcl) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// The list is stored as one string exactly as passed in, with no parsing or checking here.
		edit.putString("music_category_list", mcl);
		edit.commit();
	}
	public static String getMusicCategoryList(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getString("music_category_list", "");
	}
	/*******背景音乐下得的的alltag************/
	public static void setMusicAlltagList(Context context, String alTag) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("music_alltag_list", alTag);
		edit.commit();
	}
	public static String getMusicAlltagList(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getString("music_alltag_list", "");
	}
	/*******背景音乐拉取的的缓存code************/
	public static void setMusicCategoryCacheCode(Context context, int cacheCode) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("musicCategoryCacheCode", cacheCode);
		edit.commit();
	}
	public static int getMusicCategoryCacheCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getInt("musicCategoryCacheCode", 0);  //默认0
	}
	/*******背景音乐下得tag的版本************/
	public static void setMusicTagCacheCode(Context context, int tagcode) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// musicTagCacheCode and musicCategoryCacheCode are separate keys, so the tag and category
		// caches keep independent codes.
		edit.putInt("musicTagCacheCode", tagcode);
		edit.commit();
	}
	public static int getMusicTagCacheCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return sp.getInt("musicTagCacheCode", 0);  //默认0
	}


}
