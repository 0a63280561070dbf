/*
 * Holds the two codes that addClip stores in mediaType and that the project queries compare
 * against.
 */
package org.dradelor.videoeditor.database;

/**
 * Media type codes of a MediaClip (the album uses the same codes: 0 video, 1 image).
 */
public class VideoEditData {

	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;

}
