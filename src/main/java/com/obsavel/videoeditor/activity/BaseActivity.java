/*
 * Tracks the resumed screen in a static field that other code can read.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; remembers the screen in front.
 */
public class BaseActivity extends AppCompatActivity {
    public static Activity currentActivity;

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no other screen has taken its place, since the next screen may resume
        // before this one is destroyed.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
