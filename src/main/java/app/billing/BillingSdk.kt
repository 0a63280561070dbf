/*
 * A process-wide facade over one GoogleBillingClient held in companion state. initialize must run
 * first: it stores the ids and the debug flag, then creates the client and starts its connection.
 * Until then, every call that goes through client does nothing or returns null or an empty list,
 * and reading uuid or channel throws.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import app.billing.model.Product
import billing.GoogleBillingClient
import callback.ProductPolicy
import callback.PurchaseListener
import com.android.billingclient.api.Purchase
import hook.BillingHook
import java.lang.ref.WeakReference
import java.util.ArrayList

class BillingSdk {

    companion object Facade {
        @SuppressLint("StaticFieldLeak")
        private var client: GoogleBillingClient? = null

        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        private var debugEnabled: Boolean = false
        /**
         * Read elsewhere as BillingSdk.channel; it is lateinit, so reading it before initialize
         * throws UninitializedPropertyAccessException.
         */
        lateinit var channel: String
        lateinit var uuid: String

        @JvmStatic
        fun release() {
            client?.refreshActive()
        }

        private fun initClient(context: Context) {
            client = GoogleBillingClient(context)
            client?.startConnection()
        }

        /**
         * Calling this again builds and connects a new client; earlier setHook and setStrategy
         * calls reached only the client that existed when they were made.
         */
        fun initialize(context: Context, uuid: String, channel: String, debugEnabled: Boolean) {
            this.uuid = uuid
            setDebugEnabled(debugEnabled)
            this.channel = channel
            appContext = context
            initClient(context)
        }

        fun isDebugEnabled(): Boolean = debugEnabled
        fun setDebugEnabled(enabled: Boolean) {
            debugEnabled = enabled
        }

        fun setHook(hook: BillingHook) {
            client?.setHook(hook)
        }

        fun setStrategy(strategy: ProductPolicy) {
            client?.setStrategy(strategy)
        }

        fun refresh() {
            client?.clearListener()
        }

        fun launchPurchase(
            activity: WeakReference<Activity>,
            productId: String,
            productType: String,
            purchaseListener: PurchaseListener
        ) {
            client?.launchPurchaseFlow(activity, productId, productType, purchaseListener)
        }

        /**
         * A null or empty id or type returns null before the client is asked, and so does a
         * missing client.
         */
        fun getProduct(id: String?, typ: String?): Product? {
            if (id.isNullOrEmpty() || typ.isNullOrEmpty()) return null
            return client?.getProductInfo(id, typ)
        }

        /**
         * Falls back to a new empty list when no client exists, so callers never receive null.
         */
        fun getPurchases(): ArrayList<Purchase> {
            return client?.queryActivePurchases() ?: arrayListOf()
        }
    }
}
