/*
 * Lists six image scaling strategies as plain constants with no data or behavior.
 */
package imageloader;

/**
 * Image scale types
 */
public enum ImageScaleType {
	NONE,
	NONE_SAFE,
	IN_SAMPLE_POWER_OF_2,
	IN_SAMPLE_INT,
	EXACTLY,
	EXACTLY_STRETCHED
}
