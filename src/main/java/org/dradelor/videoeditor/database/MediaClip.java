/*
 * Stores what the editor knows about one clip. MediaDatabase.addClip fills in the path, type,
 * size, rotation and times. The other fields keep their defaults until other code sets them.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One image or video clip of a project (times in milliseconds). The clip plays the file from
 * startTime to endTime; duration is the length of the whole file, or the display time of an
 * image.
 */
public class MediaClip implements Serializable {

	public String path;
	/** VideoEditData.VIDEO_TYPE or VideoEditData.IMAGE_TYPE. */
	public int mediaType;
	/** 1 for a clip recorded by the camera, else 0. */
	public int clipType;
	/** An opening or closing clip added by a theme. */
	public boolean isAppendClip;
	/** Frame rate of a video, 0 when unknown or for an image. */
	public int ffVideoRate;

	public int duration;
	public int startTime;
	public int endTime;
	/** Trim range while the trim screen is open. */
	public int trimTempstartTime;
	public int trimTempendTime;

	/** Rotation of the video stream or the image, in degrees. */
	public int video_rotate;
	/** Rotation last applied by the user, in degrees. */
	public int lastRotation;
	public boolean rotate_changed;

	/** Crop of a picture: the area kept and the size it was chosen on. */
	public int topleftXLoc;
	public int topleftYLoc;
	public int adjustWidth;
	public int adjustHeight;
	public int picWidth;
	public int picHeight;

	/** A scaled copy of an image, drawn instead of the file at path when it exists. */
	public String cacheImagePath;
	public int video_w_real_cache_image;
	public int video_h_real_cache_image;

	public FxTransEntityNew fxTransEntityNew;
	/**
	 * Created with every clip, so initThemeU3D can write filterId without a null check; the
	 * transition and picture-in-picture entities start as null.
	 */
	public FxFilterEntity fxFilterEntity = new FxFilterEntity();
	public U3dEffectEntity u3dEffectEntityPinP;

	/** Displayed size, with the rotation applied; set by MediaDatabase.addClip. */
	int video_w_real;
	int video_h_real;

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}

	public int getTrimStartTime() {
		return startTime;
	}

	public int getVideoRotation() {
		return video_rotate;
	}

}
