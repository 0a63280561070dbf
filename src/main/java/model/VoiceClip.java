/*
 * Public-field record; the gVideo pair places the voice on the timeline and the trim pair selects
 * the recorded part used.
 */
package model;

/**
 * A recorded voice clip on the editor timeline (times in seconds, volumes in percent).
 */
public class VoiceClip {
	public String srcPath;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public float trimStartTime;
	public float trimEndTime;
	public float voiceDuration;
	public int voiceVolume;
	// Volume of the video's own audio while this clip plays.
	public int videoVolume;
}
