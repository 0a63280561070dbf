/*
 * Serializable record with public fields; the gVideo pair places the sound on the video, while the
 * trim pair picks the part of the file that is played.
 */
package model;

import java.io.Serializable;

/**
 * A sound effect placed on the timeline; stored in the MediaDatabase (times in milliseconds).
 */
public class FxSoundEntity implements Serializable {
	public String path;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public int duration;
	// Trim range in the sound file.
	public int start_time;
	public int end_time;
	public boolean isLoop;
	// 0..1
	public float volume;
	public boolean volume_fixed;
}
