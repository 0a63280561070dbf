/*
 * Writes error-level log messages only while debug mode is on.
 */
package com.sysalor.googlepay

import android.util.Log

fun log(tag: String, message: String) {
    if (GoogleBilling.debug) {
        Log.e(tag, message)
    }
}
