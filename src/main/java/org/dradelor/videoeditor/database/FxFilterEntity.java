package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The colour filter of one clip.
 */
public class FxFilterEntity implements Serializable {

	/** -1 when the clip has no filter. */
	public int filterId = -1;

}
