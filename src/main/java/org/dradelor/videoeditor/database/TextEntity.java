/*
 * Describes one text overlay: what it says, how it looks, when it shows and where it sits. The
 * subtitle fields belong to effectMode 1.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One text on the timeline (times in seconds). effectMode 0 is a plain text, 1 a styled
 * subtitle drawn from subtitleU3dPath/subtitleTextPath. Its position and size are relative to
 * the view it was edited in (textModifyView*), which is 0 until first laid out.
 */
public class TextEntity implements Serializable {

	public String title;
	/** A palette index from 1 to 36, or an ARGB colour. */
	public int color;
	public String font_type;
	public float size;
	public float rotate_rest;
	public float offset_x;
	public float offset_y;
	public float startTime;
	public float endTime;
	public int effectMode;

	/**
	 * These record the size of the editing view and the text's spot in it; all four are 0 before
	 * the first layout.
	 */
	public int textModifyViewWidth;
	public int textModifyViewHeight;
	public float textModifyViewPosX;
	public float textModifyViewPosY;

	public float subtitleEditorTime;
	public String subtitleU3dPath;
	public String subtitleTextPath;
	public int subtitleIsFadeShow;
	public float subtitleScale;

	/**
	 * Created together with the entity, so a new text never has a null list.
	 */
	public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

}
