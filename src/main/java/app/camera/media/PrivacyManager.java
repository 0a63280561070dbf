package app.camera.media;

import android.content.Context;

import privacy.PrivacyConfig;

/**
 * Forgets the user's privacy consent, so that it is asked again.
 */
public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public void reset(Context context) {
        context.getSharedPreferences(PrivacyConfig.PREFS, Context.MODE_PRIVATE).edit().remove(PrivacyConfig.KEY_AGREED).apply();
    }
}
