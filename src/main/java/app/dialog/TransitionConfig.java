/*
 * Keeps process-wide transition selection state and lazily decodes one shared transparency bitmap
 * from resources.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import fx.FxConfig;

public class TransitionConfig {
    /**
     * These fields are static and start at 0, so every caller reads and writes the same values.
     */
    public static int selectedTransition;

    public static int transitionIndex;

    public static int transitionCount;

    //OUTPUT_TRANS_NONE, OUTPUT_TRANS_CLOCK, OUTPUT_TRANS_IRIS_INOUT,
    // OUTPUT_TRANS_DISSOLUTION, OUTPUT_TRANS_SHUTTERS, OUTPUT_TRANS_DISSOLVE,
    // OUTPUT_TRANS_REDUCE, OUTPUT_TRANS_RIGHT, OUTPUT_TRANS_WHITE, OUTPUT_TRANS_BLACK
    public static String[] transitionNames = {
            "OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE",
            "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"
    };

    public static Bitmap transparencyBitmap = null;

    /**
     * Decodes the bitmap only on a call made while FxConfig.ENABLE_FILTERS is true and the field
     * is null, and later calls reuse it. With filters off, it returns the field as it stands,
     * which is null unless the field was assigned directly.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.ENABLE_FILTERS && transparencyBitmap == null) {
            transparencyBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return transparencyBitmap;
    }
}
