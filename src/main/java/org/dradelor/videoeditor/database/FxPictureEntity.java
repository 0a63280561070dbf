/*
 * Loads an image from a path into an FxFrame texture on demand and tracks whether that has been
 * done. renderPrepare reads the bitmap, runs frame.update() first when the frame reports no
 * texture, uploads the pixels and then recycles the bitmap. Time and name are carried along for
 * the caller.
 */
package org.dradelor.videoeditor.database;

import app.log.AppLog;
import app.log.Prefs;

import android.content.Context;
import android.graphics.Bitmap;

import com.obsavel.videoeditor.VideoEditorApplication;

import app.util.DeviceUtil;

import fx.FxFrame;

import app.config.FileManager;

public class FxPictureEntity {
	
	public static final String DEBUG_TAG = "FxPictureEntity";
	private Bitmap bitmap = null;
	private FxFrame frame = null;
	private boolean isModified = true;
	private float time = 0.0f;
	private String path = "";
	private String name = "";
	/**
	 * Static, so the preference below is written at most once per process, however many images
	 * fail to load.
	 */
	private static boolean isThemeRawFlag = false;
	
	public FxPictureEntity(String path, float time, String name) {
		this.path = path;
		this.name = name;
		this.time = time;
		frame = new FxFrame();
	}

	public FxFrame getFrame() {
		return frame;
	}

	public String getName() {
		return name;
	}
	
	public float getTime() {
		return time;
	}
	
	/**
	 * Returns true only on the call that completes the upload; once isModified is false, every
	 * later call returns false. A failed upload also returns false and keeps the bitmap for a
	 * retry.
	 */
	public boolean renderPrepare() {

		if (isModified == true) {
			if (bitmap == null) {
				bitmap = FileManager.loadBitmap(path);
				if(bitmap == null){
					if(!isThemeRawFlag){
						isThemeRawFlag = true;
						Context context = VideoEditorApplication.instance;
						Prefs.setSaveMusicThemeRaw(context, false,DeviceUtil.getVersionCode(context));
					}
				}
			}
			if (bitmap != null) {
				if (frame.hasTexture()) {
					if (frame.updateFromBitmap(bitmap, false)) {
						isModified = false;
						AppLog.info(DEBUG_TAG,
								"ThemeEffect FxPictureEntity Load Picture success.");
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
					} else {
						AppLog.error(DEBUG_TAG,
								"ThemeEffect FxPictureEntity Load Picture Failed.");
						return false;
					}
				} else {
					frame.update();
					if (frame.updateFromBitmap(bitmap, false)) {
						isModified = false;
						AppLog.info(DEBUG_TAG,
								"ThemeEffect FxPictureEntity Load Picture success.");
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
					} else {
						AppLog.error(DEBUG_TAG,
								"ThemeEffect FxPictureEntity Load Picture Failed.");
						return false;
					}
				}
			} else {
				AppLog.error(DEBUG_TAG,
						"ThemeEffect FxPictureEntity Load Picture Failed.");
				return false;
			}

			if (!isModified)
				return true;

			AppLog.error(DEBUG_TAG,
					"ThemeEffect FxPictureEntity Load Picture Failed.");
			return false;
		}
		return false;
	}

	public void setFrame(FxFrame frame) {
		this.frame = frame;
	}

	public void setTime(float time) {
		this.time = time;
	}
	
}
