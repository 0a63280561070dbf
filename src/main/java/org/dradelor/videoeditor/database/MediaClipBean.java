/*
 * Holds the displayed size and the orientation of one clip, one bean per clip.
 */
package org.dradelor.videoeditor.database;

/**
 * The displayed size of one clip, as listed by MediaDatabase.getClipType().
 */
public class MediaClipBean {

	public int width;
	public int height;
	/** 0 landscape, 1 square, 2 portrait. */
	public int orientationType;

}
