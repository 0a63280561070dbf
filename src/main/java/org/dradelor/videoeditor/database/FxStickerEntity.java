/*
 * Serializable sticker state: its source, time span, current and initial geometry, the size of the
 * view it was edited in, and a drag path list that starts empty rather than null.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One sticker on the timeline (times in seconds). It shows the file at path or, with no path,
 * the drawable resId. Its position and size are relative to the view it was edited in
 * (stickerModifyView*), which is 0 until first laid out.
 */
public class FxStickerEntity implements Serializable {

	public String path;
	public int resId;
	public String resName;
	public String themeName;
	public float startTime;
	public float endTime;

	public float stickerPosX;
	public float stickerPosY;
	public float stickerWidth;
	public float stickerHeight;
	public float stickerRotation;
	/**
	 * Initial size and rotation are kept beside the current values, so both stay available after
	 * edits.
	 */
	public float stickerInitWidth;
	public float stickerInitHeight;
	public float stickerInitRotation;

	public int stickerModifyViewWidth;
	public int stickerModifyViewHeight;
	public float stickerModifyViewPosX;
	public float stickerModifyViewPosY;

	public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

}
