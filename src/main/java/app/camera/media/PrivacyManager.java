package app.camera.media;

import android.content.Context;

/**
 * Forgets the user's privacy consent, so that it is asked again.
 */
public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public void reset(Context context) {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().remove("agreed").apply();
    }
}
