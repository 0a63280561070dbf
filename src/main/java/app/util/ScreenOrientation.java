/*
 * Names the four screen orientations: portrait and landscape, each upright or reversed.
 */
package app.util;

public enum ScreenOrientation {
    PORTRAIT,
    PORTRAIT_REVERSE,
    LANDSCAPE,
    LANDSCAPE_REVERSE
}
