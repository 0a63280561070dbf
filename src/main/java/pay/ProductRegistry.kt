/*
 * Supplies the billing catalog: products() rebuilds a shared map from embedded JSON, tagging each
 * SKU as in-app or subscription, and the predicates classify IDs by substring; getInstance shares
 * one lazily created instance.
 */
package pay

import com.android.billingclient.api.BillingClient
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import com.sysalor.googlepay.interfaces.IStrategy

/**
 * Product catalog registry.
 *
 * Builds the product catalog from a built-in JSON map of keys to SKU IDs.
 * Implements [IStrategy] for local catalog lookups.
 *
 * Obtained through [getInstance] singleton.
 */
class ProductRegistry : IStrategy {

    private val products = ConcurrentHashMap<String, Pair<String, String>>()

    /**
     * Case-sensitive substring test: any ID containing iap counts as consumable.
     */
    override fun isConsumableProduct(productId: String): Boolean = productId.contains("iap")

    override fun isSvipProduct(productId: String): Boolean = productId.contains("svip")

    override fun products(): ConcurrentHashMap<String, Pair<String, String>> {
        // Each call empties and refills this same map, which is also what it returns.
        products.clear()

        val lifetimeVipJdvr = """
{
  "camera.month": "camera.month",
  "camera.year": "camera.year"
}
""".trimIndent()

        val jsonObject = JSONObject(lifetimeVipJdvr)
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val id = jsonObject.getString(key)

            // Skip empty SKU IDs
            if (id.isEmpty()) continue

            // Only keys containing vip_lifetime become INAPP; camera.month and camera.year both
            // fall through to SUBS.
            if (key.contains("vip_lifetime")) {
                products[key] = Pair(id, BillingClient.SkuType.INAPP)
            } else {
                products[key] = Pair(id, BillingClient.SkuType.SUBS)
            }
        }
        return products
    }

    override fun isForeverProduct(productId: String): Boolean =
        productId.contains("permanent") || productId.contains("payment")

    override fun isNonConsumableProduct(productId: String): Boolean = false

    override fun isNonConsumableVipProduct(productId: String): Boolean = false

    override fun isOldInAppSku(productId: String): Boolean = false

    companion object {
        @Volatile
        private var instance: ProductRegistry? = null

        fun getInstance(): ProductRegistry {
            // The second check under the lock keeps racing threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: ProductRegistry().also { instance = it }
            }
        }
    }
}
