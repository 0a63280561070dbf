/*
 * Holds only static fields with no locking, so every screen in the process shares one copy. Each
 * field starts at its Java default (null, 0 or false), and editorMode starts at SOURCE_DEFAULT.
 * All values are lost when the process ends.
 */
package common;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide state shared by the album screens, written at start by VideoEditorApplication and
 * AlbumActivity and read by the album helpers.
 */
public class AppState {
    /**
     * The values taken by editorMode.
     */
    public static final int SOURCE_DEFAULT = 0;
    public static final int SOURCE_OTHER = 1;

    public static Context context;
    public static Application application;
    public static String packageName;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean hasCameraImages;
    public static boolean isAlbumDestroyed;
    public static long lastClickTime;
    public static long operationTime;
    /** 1 copy, 2 move */
    public static int operationType;
    public static boolean copyStarted;
    public static float progress;
    /** 1 after a delete */
    public static int deleteFlag;
    /** 3 after a rename or a refresh after delete */
    public static int updateFlag;
    public static int editorMode = SOURCE_DEFAULT;
    public static long observerStartTime;
}
