/*
 * BigDecimal rounding, a remainder that is never negative, and aspect-ratio reduction.
 */
package app.util;

import java.math.BigDecimal;

/**
 * Rounding helpers; roundingMode takes BigDecimal's ROUND_* values (0 up, 4 half up).
 */
public class MathUtil {

    public static double roundDouble(double value, int scale, int roundingMode) {
        // Going through Double.toString keeps the decimal form. 2.675 rounded to scale 2 half up
        // gives 2.68, whereas new BigDecimal(2.675) is 2.67499... and would give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).doubleValue();
    }

    public static float roundFloat(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    /** Remainder of value / mod, never negative for a positive mod. */
    public static float floatMod(float value, float mod) {
        float r = value % mod;
        // Example: -1 % 3 is -1, which becomes 2.
        return r < 0 ? r + mod : r;
    }

    /** Reduced aspect ratio, "16:9" for 1920x1080. */
    public static String ratioString(int width, int height) {
        int a = Math.abs(width), b = Math.abs(height);
        // Euclid's algorithm: for 1920 and 1080 it ends with a = 120.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // 0x0 has gcd 0 and returns "0:0". Signs are kept, so -4x2 gives "-2:1".
        return a == 0 ? width + ":" + height : width / a + ":" + height / a;
    }
}
