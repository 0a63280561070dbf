/*
 * Holds one track's file, trim range and timeline place. upCameraClipAudio builds such entries for
 * camera clips, and the music and voice lists hold the others.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One music or voice track of a project (times in milliseconds). It plays the file from
 * start_time to end_time between gVideoStartTime and gVideoEndTime on the timeline, looping when
 * isLoop is set.
 */
public class SoundEntity implements Serializable {

	public int soundId;
	public String name;
	public String path;
	public String local_path;
	/** Trim range in the sound file. */
	public int start_time;
	public int end_time;
	/** Length of the whole sound file. */
	public int duration;
	/**
	 * Where on the project timeline the track begins and ends, in the same milliseconds as the
	 * clips.
	 */
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean isLoop;
	/** Share of the volume left to the video, 0 to 100; the sound plays at 100 minus it. */
	public int musicset_video;
	/** The sound of a camera clip, kept in step with the clip's video. */
	public boolean isCamera;

}
