/*
 * Public-field record; the gVideo pair places the clip on the timeline, while the trim pair
 * selects the part of the source file heard.
 */
package model;

/**
 * A background music clip on the editor timeline (times in seconds, volumes in percent).
 */
public class MusicClip {
	public int musicId;
	public String srcPath;
	public String dstPath;
	public boolean loop;
	public float gVideoStartTime;
	public float gVideoEndTime;
	// Trim range in the music file; trimEndTime 0 means untrimmed.
	public float trimStartTime;
	public float trimEndTime;
	public float musicDuration;
	public int musicVolume;
	// Volume of the video's own audio while this clip plays.
	public int videoVolume;
}
