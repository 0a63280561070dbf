/*
 * Public-field record; clipEntity1 defaults to null, and the span runs from startTime to endTime
 * in seconds.
 */
package model;

/**
 * An effect slot on the timeline: a clip (clipEntity0) or a transition from clipEntity0 to
 * clipEntity1, with its time span in seconds.
 */
public class TimelineEffect {
	// -1 means no effect id set.
	public int effectID = -1;
	public String effectPath;
	public int effectMode;
	public int effectType;
	public float startTime;
	public float endTime;
	public VideoClip clipEntity0;
	public VideoClip clipEntity1;
}
