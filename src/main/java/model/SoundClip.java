/*
 * Public-field record of one sound effect; the gVideo times place it on the timeline and the trim
 * pair cuts the source file.
 */
package model;

/**
 * A sound-effect clip on the editor timeline (times in seconds, volumes in percent).
 */
public class SoundClip {
	public String srcPath;
	public boolean loop;
	public float gVideoStartTime;
	public float gVideoEndTime;
	// Trim range in the sound file; trimEndTime 0 means untrimmed.
	public float trimStartTime;
	public float trimEndTime;
	public float soundDuration;
	public int soundVolume;
	// Volume of the video's own audio while this clip plays.
	public int videoVolume;
}
