/*
 * Serializable record of one theme effect whose public fields are filled from the parsed config
 * and stored with the theme.
 */
package model;

import java.io.Serializable;

/**
 * One U3D effect of a theme, read from the theme's config.json (times in seconds).
 */
public class FxEffectItem implements Serializable {
	// 1 = body, 3 = opening clip, 4 = closing clip.
	public int type;
	public float duration;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public int u3dEffectId;
	public String u3dEffectPath;
	public int textColor;
	// Width/height ratio of the text image; 0 = no text.
	public float textWhRatio;
	public String textPath;
	public boolean isAppendClip;
	public boolean isWater;
}
