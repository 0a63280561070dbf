package com.sysalor.googlepay.data.net.server

import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.SubscriptionStatus

/**
 * 服务器请求
 */
interface ServerFunctions {

    /**
     * 请求订阅降级情况
     */
    suspend fun fetchSubscriptionStatus(list: List<SubscriptionStatus>): MutableList<SubscriptionStatus>

    companion object {
        const val SUBSCRIPTION_STATUS = "googlePay/verifyPurchaseVip.html"

        // Chosen once when this companion is first loaded, so changing the debug flag afterwards
        // does not change the URL. The setting vcamera.billing.server (a system property) points it
        // at another server.
        val BASE_URL = System.getProperty("vcamera.billing.server") ?:
            if (GoogleBilling.debug) "https://sit-buy.store.example/zone/1.0.1/" else "https://buy.store.example/zone/1.0.1/"

        @Volatile
        private var instance: ServerFunctions? = null

        // Always builds the default implementation; there is no way to pass another one in.
        fun getInstance(): ServerFunctions {
            return instance ?: synchronized(this) {
                instance ?: ServerFunctionsImpl().also { instance = it }
            }
        }
    }
}
