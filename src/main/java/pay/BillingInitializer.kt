package pay

import android.content.Context
import app.billing.BillingSdk
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import hook.BillingHook
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import policy.ProductPolicy

/**
 * Billing SDK component initializer.
 *
 * Initializes the billing SDK in a coroutine with:
 * - Play Store distribution channel
 * - Device identifier from the statistics SDK
 *
 * Uses [PayHook] for event observation and
 * [ProductRegistry] for catalog queries.
 */
class BillingInitializer : Initializer {

    /**
     * Returns the shared singleton, so every call gives the same hook.
     */
    private fun billingListener(): BillingHook = PayHook.getInstance()

    private fun productCatalog(): ProductPolicy = ProductRegistry.getInstance()

    override fun initialize(context: Context) {
        // Runs asynchronously; initialize returns before the SDK is ready.
        GlobalScope.launch {
            BillingSdk.initialize(
                context,
                EnjoyStaInternal.getInstance().getUuid(true),
                "GOOGLEPLAY",
                true
            )
            // The hook and strategy are assigned only after BillingSdk.initialize returns, so they
            // are unset while it runs.
            BillingSdk.hook = billingListener()
            BillingSdk.strategy = productCatalog()
        }
    }
}
