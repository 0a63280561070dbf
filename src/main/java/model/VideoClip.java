/*
 * Public-field record of one timeline clip; type starts as MediaType.Unknown and every number
 * starts at 0 until filled.
 */
package model;

import fx.MediaType;

import org.dradelor.videoeditor.database.U3dEffectEntity;

/**
 * One image or video clip on the editor timeline (times in seconds), built from a MediaClip.
 */
public class VideoClip {
	public MediaType type = MediaType.Unknown;
	public String path;
	public String cacheImagePath;
	public boolean isAppendClip;
	// Picture-in-picture U3D effect of a camera clip.
	public U3dEffectEntity u3dEffectEntityPinP;

	// Trim range in the source file; trimEndTime 0 means untrimmed.
	public float trimStartTime;
	public float trimEndTime;
	public float duration;
	// Span of the clip and of its incoming transition on the timeline.
	public float gVideoClipStartTime;
	/**
	 * For example, a clip shown from 4 s to 7 s holds 4 and 7 in this pair.
	 */
	public float gVideoClipEndTime;
	public float gVideoEffectStartTime;
	public float gVideoEffectEndTime;

	// Incoming transition.
	public boolean hasEffect;
	public int effectID;
	public String effectPath;
	public int effectMode;
	public float effectDuration;

	// Colour filter.
	public boolean hasFiterEffect;
	public int fiterEffectID;

	/**
	 * Several size and rotation fields are kept side by side, and nothing here derives one from
	 * another.
	 */
	public int width;
	public int height;
	public int picWidth;
	public int picHeight;
	public int topleftXLoc;
	public int topleftYLoc;
	public int adjustWidth;
	public int adjustHeight;
	public int rotation;
	public int rotationNew;
	public int video_rotation;
	public int userRotation;
	public boolean userChangeRotation;
}
