/*
 * Reads and writes one boolean in a private preference file. isAgreed returns false until agree
 * has run. agree writes with apply, which saves to disk in the background, while reads see the new
 * value at once.
 */
package privacy;

import android.content.Context;

/**
 * Whether the user agreed to the privacy terms, as stored on this device.
 */
public class PrivacyConfig {
    public static final String PREFS = "privacy";
    public static final String KEY_AGREED = "agreed";
    private static final PrivacyConfig instance = new PrivacyConfig();

    public static PrivacyConfig getInstance() {
        return instance;
    }

    public boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public void agree(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
    }
}
