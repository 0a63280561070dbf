/*
 * Serializable record of a user-placed U3D effect. Its span is stored twice, in seconds and in
 * milliseconds, and nothing here keeps the two in step: a 1.5 s start pairs with a gVideoStartTime
 * of 1500.
 */
package model;

import java.io.Serializable;

/**
 * A U3D effect placed on the timeline by the user; stored in the MediaDatabase.
 */
public class U3dOverlay implements Serializable {
	public int id;
	public String name;
	// 1 = U3D scene effect, else an effect of the caller's type.
	public int fxType;
	public String u3dFxPath;
	// Time span in seconds.
	public float startTime;
	public float endTime;
	// Time span in milliseconds.
	public int gVideoStartTime;
	public int gVideoEndTime;
	public float fxEditorTime;
	public int fxIsFadeShow;
	// Size of the view the position was edited in; 0 until first laid out.
	public int fxModifyViewWidth;
	public int fxModifyViewHeight;
	public float offset_x;
	public float offset_y;
	public float fxScale;
	public float rotate_rest;
}
