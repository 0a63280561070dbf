/*
 * Holds fixed integer resource ids as compile-time constants, looked up by name.
 */
package app.resources;

public final class ResourceIds {
    public static final int gallery_video = 2131296615;
    public static final int minus_icon = 2131297074;
    public static final int plus_icon = 2131297261;
}
