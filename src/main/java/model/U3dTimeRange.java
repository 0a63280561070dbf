/*
 * Public-field record; initFinished defaults to false.
 */
package model;

/**
 * Load state of one U3D overlay's time range (milliseconds) during preview.
 */
public class U3dTimeRange {
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean initFinished;
}
