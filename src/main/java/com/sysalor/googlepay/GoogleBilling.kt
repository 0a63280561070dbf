/*
 * Gives the app one static entry point for Google Play billing: payment, consumption, product
 * lookup and membership status checks. initialize must run first. It stores the context, uuid,
 * channel and debug flag in companion fields, then builds and connects a GoogleBillingClient.
 * Every other method forwards to that client through a null-safe call. Until initialize runs,
 * queries return null, false or an empty list, and actions do nothing. Reading context, uuid or
 * channel before then throws, because they are lateinit.
 */
package com.sysalor.googlepay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.Purchase
import com.sysalor.googlepay.client.GoogleBillingClient
import com.sysalor.googlepay.data.Product
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import com.sysalor.googlepay.interfaces.PurchaseListener
import java.lang.ref.WeakReference

/**
 * 使用统一的门面模式
 *
 * 客户端对象
 */
@SuppressLint("StaticFieldLeak")
class GoogleBilling {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var context: Context
            /**
             * Only initialize assigns the context; everything else can only read it.
             */
            private set

        @JvmStatic
        var debug = false

        @JvmStatic
        lateinit var uuid: String

        @JvmStatic
        lateinit var channel: String

        @SuppressLint("StaticFieldLeak")
        private var billingClient: GoogleBillingClient? = null

        /**
         * 初始化参数
         */
        @JvmStatic
        fun initialize(context: Context, uuid: String, channel: String, debug: Boolean = false) {
            this.uuid = uuid
            this.debug = debug
            this.channel = channel
            this.context = context
            // The fields are assigned before the client is built. Each call to initialize builds a
            // new client and replaces the previous reference.
            connectClient(context)
        }

        @JvmStatic
        fun unbind() {
            // The reference is not cleared here, so later calls still reach the same client
            // object.
            billingClient?.unbind()
        }

        private fun connectClient(context: Context) {
            billingClient = GoogleBillingClient(context)
            billingClient?.startConnection()
        }

        /**
         * 设置支付Hook
         */
        @JvmStatic
        fun setHook(hook: IHook) {
            billingClient?.setHook(hook)
        }

        /**
         * 设置策略
         */
        @JvmStatic
        fun setStrategy(strategy: IStrategy) {
            billingClient?.setStrategy(strategy)
        }

        /**
         * 查询产品
         */
        @JvmStatic
        @JvmOverloads
        fun queryProduct(productId: String?, productType: String?, useCache: Boolean = false): Product? {
            // A null or empty id or type returns null without contacting the client.
            if (productId.isNullOrEmpty() || productType.isNullOrEmpty()) {
                return null
            }
            return if (useCache) {
                // The cached lookup is keyed by productId only; productType is used just for the
                // emptiness check above.
                billingClient?.queryProductCache(productId)
            } else {
                billingClient?.queryProduct(productId, productType)
            }
        }

        /**
         * 主动拉取激活状态
         */
        @JvmStatic
        fun fetchActive() {
            // Without a client this evaluates to Unit, so nothing is fetched.
            return billingClient?.fetchActive() ?: Unit
        }

        /**
         * 查询旧的有无一次性购买产品
         */
        @JvmStatic
        fun queryOldInAppSkuIsVip(): Boolean {
            return billingClient?.queryOldInAppSkuIsVip() ?: false
        }

        /**
         * 查询终生
         */
        fun queryLifetimeVip(): Boolean {
            // This method has no @JvmStatic, so Java callers must reach it through
            // GoogleBilling.Companion.
            return billingClient?.queryLifetimeVip() ?: false
        }

        /**
         * 查询订阅是否有效
         */
        @JvmStatic
        fun queryVip(): Boolean {
            return billingClient?.queryVip() ?: false
        }

        /**
         * 查询SVIP是否有效
         */
        @JvmStatic
        fun querySvip(): Boolean {
            return billingClient?.querySvip() ?: false
        }

        /**
         * 查询订阅订单
         */
        @JvmStatic
        fun queryPurchase(): ArrayList<Purchase> {
            // With no client, the caller gets a new empty list rather than null.
            return billingClient?.queryPurchase() ?: ArrayList()
        }

        /**
         * 查询购买历史
         */
        @JvmStatic
        fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) =
            billingClient?.queryPurchaseHistoryAsync(params, listener)

        /**
         * 显示应用内消息
         */
        @JvmStatic
        fun inAppMessaging(activity: Activity) {
            billingClient?.inAppMessaging(activity)
        }

        /**
         * 发起订阅升级
         */
        @JvmStatic
        fun payUpgrade(activity: WeakReference<Activity>, productId: String, purchaseListener: PurchaseListener) {
            // The first purchase returned by queryPurchase is treated as the one being upgraded.
            val oldPurchase = queryPurchase()
            // With no existing purchase, no upgrade starts and purchaseListener is never called.
            if (oldPurchase.isNotEmpty()) {
                billingClient?.payUpgrade(activity, oldPurchase[0], productId, purchaseListener)
            }
        }

        /**
         * 发起支付
         */
        @JvmStatic
        fun pay(activity: WeakReference<Activity>, productId: String, productType: String, purchaseListener: PurchaseListener) {
            // If initialize has not run, no payment flow starts and the listener receives nothing.
            billingClient?.pay(activity, productId, productType, purchaseListener)
        }

        /**
         * 消耗购买
         */
        @JvmStatic
        fun consumePurchase(productId: String, purchaseListener: PurchaseListener) {
            billingClient?.consumePurchase(productId, purchaseListener)
        }
    }

}
