/*
 * A fun interface, so Kotlin callers can pass a lambda for onPurchases.
 */
package com.sysalor.googlepay.interfaces

/**
 * Result of a purchase or consume: code 0 done, -2 paid and verifying, 1 failed or cancelled,
 * 2 not supported or disconnected, 5 already owned, -1 consume failed.
 */
fun interface PurchaseListener {
    fun onPurchases(code: Int, message: String, detail: String)
}
