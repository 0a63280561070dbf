/*
 * Declares callbacks only and holds no state. The overloads let a caller pass a Purchase or a
 * second flag when it has one, and the implementation decides what each event changes.
 */
package com.sysalor.googlepay.hook

import com.android.billingclient.api.Purchase

/**
 * What the billing client reports to the app: entitlement changes and purchase events.
 */
interface IHook {
    /** A purchase flow is about to start. */
    fun registerDevice()

    /** The purchase screen of the store is about to open. */
    fun reportPurchase()

    /** The store reported a successful purchase. */
    fun reportPurchase(purchase: Purchase)

    fun updateVipConfig(vip: Boolean)

    fun updateVipConfig(vip: Boolean, svip: Boolean)

    fun updateAdConfigs(removeAds: Boolean)

    /** A consumable product was granted. */
    fun updateAwardConfig(purchase: Purchase)
}
