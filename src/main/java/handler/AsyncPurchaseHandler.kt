package handler

import app.billing.model.PurchaseRecord

/**
 * Suspending purchase operations.
 */
interface AsyncPurchaseHandler {
    /**
     * Process a purchase record.
     *
     * @param record the purchase to process
     */
    suspend fun processPurchase(record: PurchaseRecord)

    /**
     * Refresh the purchase state.
     */
    suspend fun refreshState()
}
