/*
 * Public-field record for one text or subtitle; moveDragList starts as an empty list, not null,
 * and holds one FxMoveDragEntity per step of its drag path.
 */
package model;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

/**
 * A text or styled subtitle shown on the timeline (times in seconds), built from a TextEntity.
 */
public class TextOverlay {
	public String content;
	public int effectMode;
	/**
	 * Span in seconds; for example 2.0 to 5.5 shows the text for 3.5 s.
	 */
	public float startTime;
	public float endTime;
	public int textColor;
	public String textFontType;
	public float textFontSize;
	public float textSize;
	public int textRotation;
	public float textPosX;
	public float textPosY;
	public float scale;
	public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
	public String subtitleU3dPath;
	public String subtitleTextPath;
	public float subtitleEditorTime;
	public int subtitleIsFadeShow;
}
