/*
 * Maps a font type name to a Typeface, with Typeface.DEFAULT for null or empty input.
 */
package app.util;

import android.graphics.Typeface;

/**
 * The typeface of a subtitle's font type: the system family of that name, else the default.
 */
public class FontUtil {

    public static Typeface getFont(String fontType) {
        return fontType == null || fontType.isEmpty() ? Typeface.DEFAULT : Typeface.create(fontType, Typeface.NORMAL);
    }
}
