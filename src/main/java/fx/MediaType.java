/*
 * Four plain constants with no fields; Unknown has ordinal 0.
 */
package fx;

/**
 * Source of a clip's frames.
 */
public enum MediaType {
	Unknown, Image, Video, Camera
}
