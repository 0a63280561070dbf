/*
 * Declares the billing callbacks an implementer must supply: connection state, VIP flag updates,
 * device registration, purchases and cancellation.
 */
package hook

import com.android.billingclient.api.Purchase

/**
 * Callbacks for billing events.
 */
interface BillingHook {
    fun onServiceState(connected: Boolean)

    fun updateVipConfig(restored: Boolean)

    fun registerDevice()

    fun onPurchased(purchase: Purchase)

    fun onCancelled()

    fun onStatusChanged(connected: Boolean, restored: Boolean)

    fun onPurchaseUpdated(purchase: Purchase)
}
