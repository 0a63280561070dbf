/*
 * Converts dp to pixels by multiplying by the display density and rounding to the nearest pixel.
 */
package app.log;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversions, with a context or with the system's display metrics.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, so no context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
