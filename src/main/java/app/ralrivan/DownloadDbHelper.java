/*
 * Holds a RalriVanHelper, created from the given context, in a protected field for subclasses.
 */
package app.ralrivan;

import android.content.Context;

/**
 * Base of the download log: gives it the app's database.
 */
public class DownloadDbHelper {
    protected RalriVanHelper dbHelper;

    public DownloadDbHelper(Context context) {
        dbHelper = new RalriVanHelper(context);
    }
}
