/*
 * Launches activities by class through explicit intents, either without waiting for an answer or
 * for a result. Every named helper goes through startWithExtras or startForResult, which build the
 * intent and copy the optional extras bundle only when it is not null.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.MaterialCategorySettingActivity;
import com.obsavel.videoeditor.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.activity.SettingActivity;

public class ActivityNavigator {
    /**
     * Same as startWithExtras, with no extras.
     */
    public static void start(Context ctx, Class<? extends android.app.Activity> activityClass){
        startWithExtras(ctx, activityClass, null);
    }

    public static void startWithExtras(Context ctx, Class<? extends android.app.Activity> activityClass,
                               Bundle extras){
        Intent intent = new Intent(ctx, activityClass);
        if (extras != null){
            intent.putExtras(extras);
        }
        ctx.startActivity(intent);
    }

    /**
     * Precondition: ctx must be an Activity, because the result comes back to its onActivityResult
     * with the given requestCode. Any other Context fails the cast with a ClassCastException.
     */
    public static void startForResult(Context ctx, Class<? extends android.app.Activity> activityClass,
                               Bundle extras, int requestCode) {
        Intent intent = new Intent(ctx, activityClass);
        if (extras != null){
            intent.putExtras(extras);
        }
        ((android.app.Activity) ctx).startActivityForResult(intent, requestCode);
    }

    /**
     * The result-returning helpers pass requestCode through unchanged, so the caller must match
     * the same value in onActivityResult.
     */
    public static void openMaterialCategoryForResult(Context ctx, Bundle extras, int requestCode){
        startForResult(ctx, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void openMaterialCategorySettings(Context ctx, Bundle extras){
        startWithExtras(ctx, MaterialCategorySettingActivity.class, extras);
    }

    public static void openMaterialMusic(Context ctx, Bundle extras){
        startWithExtras(ctx, MaterialMusicActivity.class, extras);
    }

    public static void openMaterialMusicForResult(Context ctx, Bundle extras, int requestCode) {
        startForResult(ctx, MaterialMusicActivity.class, extras, requestCode);
    }

    public static void openSettings(Context ctx){
        start(ctx, SettingActivity.class);
    }
}
