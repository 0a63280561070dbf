package pay

import android.content.Context
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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
    private fun billingListener(): IHook = PayHook.getInstance()

    private fun productCatalog(): IStrategy = ProductRegistry.getInstance()

    override fun initialize(context: Context) {
        // Runs asynchronously; initialize returns before the SDK is ready.
        GlobalScope.launch {
            GoogleBilling.initialize(
                context,
                EnjoyStaInternal.getInstance().getUuid(true),
                "GOOGLEPLAY",
                true
            )
            // The hook and strategy are assigned only after GoogleBilling.initialize returns, so they
            // are unset while it runs.
            GoogleBilling.setHook(billingListener())
            GoogleBilling.setStrategy(productCatalog())
        }
    }
}
