/*
 * Writes string values into the private "vs_community" SharedPreferences file.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

/**
 * The community account's stored values.
 */
public class VsCommunityKeySharedPreferences {

    public static void put(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        context.getSharedPreferences("vs_community", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
