/*
 * Describes the transition into a clip; MediaClip keeps one in fxTransEntityNew, and that field is
 * null until one is assigned.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The transition into one clip. A new entity has no transition: transId -1 and no effectPath.
 */
public class FxTransEntityNew implements Serializable {

	/** -1 when the clip has no transition. */
	public int transId = -1;
	public String effectPath;
	public int effectMode;
	/** Length of the transition in seconds. */
	public float duration;

}
