/*
 * Mutable record of one volume span; hasGradualChange reports whether either fade is set and
 * toString prints every field.
 */
package model;

/**
 * A volume segment of one audio track (times in milliseconds, volume in percent).
 */
public class FxVolumeEntity {
	public String path;
	public int startTime;
	public int endTime;
	public int volume;
	// Fade-in and fade-out lengths; 0 = none.
	public int startGradualChangeTime;
	public int endGradualChangeTime;

	public boolean hasGradualChange() {
		// True if either fade is positive: fades of 0 and 500 give true, 0 and 0 give false.
		return startGradualChangeTime > 0 || endGradualChangeTime > 0;
	}

	@Override
	public String toString() {
		return "FxVolumeEntity[path=" + path + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", volume=" + volume + ", startGradualChangeTime=" + startGradualChangeTime
				+ ", endGradualChangeTime=" + endGradualChangeTime + "]";
	}
}
