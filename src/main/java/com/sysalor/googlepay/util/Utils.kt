/*
 * Reads locale, package and build details. Each getter returns a non-null String and uses empty
 * text where a value is missing.
 */
package com.sysalor.googlepay.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Device and app facts sent with server requests.
 */
object Utils {
    @JvmStatic
    fun getLanguage(context: Context): String = context.resources.configuration.locale.language

    @JvmStatic
    fun getCountry(context: Context): String = context.resources.configuration.locale.country

    @JvmStatic
    fun getAppVersionName(context: Context): String = try {
        // A missing package and a null versionName both yield empty text.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    /**
     * RELEASE is a platform type here, so the elvis operator keeps the declared non-null String.
     */
    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getOSModel(): String = Build.MODEL ?: ""
}
