/*
 * Writes error logs only while the SDK's debug flag is enabled.
 */
package app.billing

import android.util.Log

fun logError(tag: String, message: String) {
    if (BillingSdk.isDebugEnabled()) {
        Log.e(tag, message)
    }
}
