/*
 * Serializable record of one theme; its effect list starts empty rather than null, while
 * clipDuration and supportSize stay null until filled.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A U3D theme as read from its config.json; stored in the MediaDatabase.
 */
public class FxThemeConfig implements Serializable {
	public int fxThemeId;
	public String u3dThemePath;
	public ArrayList<FxEffectItem> u3dThemeEffectArr = new ArrayList<FxEffectItem>();
	// The theme has an opening (type 3) or closing (type 4) effect.
	public boolean clipStartFlag;
	public boolean clipEndFlag;
	public String musicConfig;
	public int isTransRand;
	public int backgroundColor;
	// Pan/zoom move type; 0 = none.
	public int moveType;
	public int filterId;
	public float[] clipDuration;
	public int[] supportSize;
}
