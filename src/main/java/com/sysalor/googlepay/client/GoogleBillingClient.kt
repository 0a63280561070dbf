/*
 * Wraps the billing library client to connect, cache product details, track owned purchases, run
 * purchase and upgrade flows, and finish purchases by acknowledging or consuming them. After
 * startConnection succeeds, onBillingSetupFinished clears both caches and, on an IO coroutine,
 * runs queryActivePurchases and loadProductDetails. These fill the purchases and productCache
 * lists and push VIP and ad state into the hook. pay and payUpgrade store the listener and
 * payProduct, then launch the flow; the result comes back through onPurchasesUpdated, which calls
 * handlePurchase and stores a SubscriptionStatus row. The strategy classifies product ids, so
 * setStrategy must run before connecting or no products are loaded. Several public queries block
 * the calling thread, polling for two to three seconds.
 */
package com.sysalor.googlepay.client

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.sysalor.googlepay.data.Product
import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.disk.LocalDataSource
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.sysalor.googlepay.data.toProduct
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.sysalor.googlepay.log
import com.google.gson.Gson

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Registers itself both as the connection listener for startConnection and as the listener for
 * purchase results, so one instance owns the connection, the caches and the current purchase flow.
 */
class GoogleBillingClient(private val context: Context) : BillingClientStateListener, PurchasesUpdatedListener {

    companion object {
        const val TAG = "billing"
    }

    //hook
    private var hook: IHook? = null

    //分组
    private var strategy: IStrategy? = null

    //购买监听
    private var purchaseListener: PurchaseListener? = null

    //当前支付商品
    private var payProduct: ProductDetails? = null

    /**
     * Assigned once in init and used for every request; readiness is read from
     * billingClient.isReady rather than tracked separately.
     */
    private var billingClient: BillingClient

    /**
     * Becomes true only when both purchase-query callbacks in queryActivePurchases have run with
     * OK. The query methods read it to choose between the cached purchases list and a fresh
     * blocking query. It is volatile because billing callbacks and IO coroutines write it while
     * callers on other threads read it.
     */
    @Volatile
    private var vipActive: Boolean = false

    private val scope = MainScope()

    /**
     * Holds owned purchases, filled by queryActivePurchases and onPurchasesUpdated. Because it is
     * copy-on-write, queryVip and the other query methods can iterate it while callbacks clear or
     * append to it.
     */
    private val purchases = CopyOnWriteArrayList<Purchase>()

    /**
     * Each entry pairs a product type string with its details, so pay and payUpgrade can match on
     * type as well as id.
     */
    private val productCache: CopyOnWriteArrayList<Pair<String, ProductDetails>> = CopyOnWriteArrayList()

    init {
        // Pending purchases for prepaid plans and one-time products are enabled. Such purchases
        // arrive in a state other than PURCHASED, and isPurchased filters them out everywhere.
        billingClient =
            BillingClient.newBuilder(context.applicationContext).setListener(this)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enablePrepaidPlans()
                        .enableOneTimeProducts()
                        .build()
                )
                .build()
    }

    /**
     * ============================
     * 内部商品查询
     * ============================
     */
    private fun queryProductDetailsBlocking(productPairs: List<Pair<String, String>>): List<ProductDetails> {
        // Every (id, type) pair becomes one product entry, and the whole list is sent in a single
        // request.
        val products = productPairs.map { (id, type) ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(type)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // -999 marks that the callback has not run yet. The callback replaces it with the real
        // response code, and the loop below waits for that change.
        var code = -999
        val productDetails = mutableListOf<ProductDetails>()
        // The callback writes code and productDetails from whichever thread the library uses,
        // while this method polls them on the calling thread.
        billingClient.queryProductDetailsAsync(params) { billingResult, productList ->
            code = billingResult.responseCode
            productDetails.addAll(productList)
        }
        val startTime = System.currentTimeMillis()
        // Polls every 5 ms for at most 2000 ms. On timeout it returns whatever was collected,
        // which is an empty list if the callback never ran. The recorded code only ends the wait;
        // the list is returned whatever that code was.
        while (code == -999) {
            if (System.currentTimeMillis() - startTime >= 2000) {
                break
            }
            SystemClock.sleep(5)
        }
        // Logs the full details list as JSON under the billing tag.
        log("billing", "productDetails:${Gson().toJson(productDetails)}")
        return productDetails
    }

    /**
     * ============================
     * 单一商品查询
     * ============================
     */
    private fun queryProductDetails(productId: String, productType: String): ProductDetails? {
        // The single-product query uses the same request shape as the list version, with exactly
        // one entry.
        val products = ArrayList<QueryProductDetailsParams.Product>()
        products.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Uses the same -999 marker and wait as queryProductDetailsBlocking.
        var code = -999
        val productDetails = mutableListOf<ProductDetails>()
        billingClient.queryProductDetailsAsync(params) { billingResult, productList ->
            code = billingResult.responseCode
            productDetails.addAll(productList)
        }
        val startTime = System.currentTimeMillis()
        // The timeout is folded into the loop condition, giving the same 2000 ms limit with 5 ms
        // sleeps.
        while (code == -999 && System.currentTimeMillis() - startTime < 2000) {
            SystemClock.sleep(5)
        }
        // Returns null both on timeout and when the query matched nothing; otherwise it returns
        // the first result.
        return if (productDetails.isEmpty()) null else productDetails[0]
    }

    /**
     * ============================
     * 异步商品查询
     * ============================
     */
    fun queryProductDetailsAsync(
        productPairs: List<Pair<String, String>>,
        listener: ProductDetailsResponseListener,
    ) {
        // Builds the same request as the blocking versions but does not wait, so the caller's
        // listener receives the response code and list directly.
        val products = productPairs.map { (id, type) ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(type)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params, listener)
    }

    /**
     * ============================
     * 启动服务连接
     * ============================
     */
    fun startConnection() {
        // Does nothing when already connected. Otherwise it clears vipActive, so the query methods
        // fall back to fresh queries until queryActivePurchases completes again after setup.
        if (!billingClient.isReady) {
            vipActive = false
            billingClient.startConnection(this)
        }
    }

    /**
     * ============================
     * 准备商品
     * ============================
     */
    private fun loadProductDetails() {

        // Shared by the two callbacks below. Whichever OK callback runs first clears productCache,
        // so a reload replaces old entries, and the second one appends. For example, if the subs
        // reply arrives first, it sees 0, clears the cache and adds subscriptions; the in-app
        // reply then sees 1 and only appends.
        var productCount = 0

        // Keyed by product id, so an id that appears twice in the strategy produces only one query
        // entry.
        val subsIds: MutableMap<String, String> = ConcurrentHashMap()
        val inAppIds: MutableMap<String, String> = ConcurrentHashMap()

        // The strategy's product map supplies (id, type) pairs as values. Type "subs" goes to the
        // subscription query and any other type string goes to the in-app query.
        strategy?.products()?.let {
            it.forEach { entry ->
                val id = entry.value.first // id
                val productType = entry.value.second // type
                when (productType) {
                    "subs" -> subsIds[id] = productType
                    else -> inAppIds[id] = productType
                }
            }
        }

        val queryProductDetailsParamsList = subsIds.map { (id, type) ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(type)
                .build()
        }

        // With no subscription ids no request is sent, so the in-app callback alone both clears
        // and fills the cache.
        if (queryProductDetailsParamsList.isNotEmpty()) {
            val params = QueryProductDetailsParams.newBuilder().setProductList(queryProductDetailsParamsList).build()
            // Non-OK results leave the cache untouched and do not advance productCount.
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (productCount++ == 0) {
                        productCache.clear()
                    }
                    productDetails.forEach { productDetail ->
                        productCache.add(Pair(productDetail.productType, productDetail))
                        log(
                            TAG,
                            "商品 Subs id:${productDetail.productId}\n:${Gson().toJson(productDetail.subscriptionOfferDetails?.get(0)?.pricingPhases)}"
                        )
                    }
                }
            }
        }

        // Collects the in-app entries into a second request, so subscriptions and one-time
        // products are queried separately.
        val products = ArrayList<QueryProductDetailsParams.Product>()
        inAppIds.forEach { (id, type) ->
            val productBuilder =
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(type)
            products.add(productBuilder.build())
        }

        // Skips the request when the strategy lists no in-app products.
        if (products.isNotEmpty()) {

            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (productCount++ == 0) {
                        productCache.clear()
                    }
                    productDetails.forEach { productDetail ->
                        productCache.add(Pair(productDetail.productType, productDetail))
                        log(
                            TAG,
                            "商品 InApp id:${productDetail.productId}\n: ${
                                Gson().toJson(
                                    productDetail.oneTimePurchaseOfferDetails.toString()
                                )
                            }"
                        )
                    }
                }
            }
        }
    }

    /**
     * ============================
     * 查询已购买商品
     * ============================
     */
    fun queryPurchase(): ArrayList<Purchase> {
        // This local list shadows the purchases field, so the result here never touches the shared
        // cache.
        val purchases = ArrayList<Purchase>()
        // Counts how many of the two callbacks have finished, from 0 to 2. Unlike
        // queryActivePurchases, it is incremented on any response code.
        var code = 0

        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()
        // Only subscription purchases in the PURCHASED state are returned.
        billingClient.queryPurchasesAsync(subsParams) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list.isNotEmpty()) {
                purchases.addAll(list.filter { isPurchased(it) })
            }
            code++
        }

        val inappParams = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        billingClient.queryPurchasesAsync(inappParams) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // In-app purchases the strategy marks as forever, non-consumable or non-consumable
                // VIP are returned. Every other purchased item is handed to processPurchase, so
                // this read can also consume items the strategy marks consumable. Each check uses
                // the purchase's first product id.
                list.filter { isPurchased(it) }.forEach { purchase ->
                    if (strategy?.isForeverProduct(purchase.products[0]) == true
                        || strategy?.isNonConsumableProduct(purchase.products[0]) == true
                        || strategy?.isNonConsumableVipProduct(purchase.products[0]) == true
                    ) {
                        purchases.add(purchase)
                    } else {
                        processPurchase(purchase)
                    }
                }
            }
            code++
        }

        val startTime = System.currentTimeMillis()
        // Waits up to 3000 ms, sleeping 10 ms between checks. If one callback is late, the caller
        // gets only what the other one added.
        while (code < 2) {
            if (System.currentTimeMillis() - startTime >= 3000) {
                break
            }
            SystemClock.sleep(10)
        }

        return purchases
    }

    /**
     * ============================
     * 查询活动中订阅
     * ============================
     */
    private fun queryActivePurchases() {
        // Shared by both callbacks and incremented only on OK results, so reaching 2 means both
        // queries succeeded.
        var code = 0
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The first successful callback clears the shared purchases list; the second
                // appends to it, so a refresh replaces stale entries.
                if (code++ == 0) {
                    purchases.clear()
                }
                //处理获取到的商品
                list.filter { isPurchased(it) }.forEach { purchase ->
                    purchases.add(purchase)
                    // 如果是订阅商品，需要确认交易
                    acknowledgePurchase(purchase)

                    log("billing", "已购买-订阅 :${Gson().toJson(purchase)}")
                }
                // vipActive turns true only in whichever callback finishes second, and the hook is
                // then set from purchases[0]. For example, the subs reply adds one subscription
                // and code becomes 1, so vipActive stays false. The in-app reply adds none and
                // code becomes 2; vipActive is now true, and the hook gets VIP on with the SVIP
                // flag from the strategy.
                vipActive = code == 2
                if (vipActive) {
                    val purchase =
                        if (purchases.isNotEmpty()) purchases[0] else null
                    // When neither query found anything, the hook is told VIP, SVIP and ads are
                    // all off.
                    if (purchase == null) {
                        hook?.updateVipConfig(false)
                        hook?.updateVipConfig(false, false)
                        hook?.updateAdConfigs(false)
                    } else {
                        val isSvip =
                            strategy?.isSvipProduct(purchase.products[0]) ?: false
                        hook?.updateVipConfig(true)
                        hook?.updateVipConfig(true, isSvip)
                        hook?.updateAdConfigs(true)
                    }
                }
            }
        }

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (code++ == 0) {
                    purchases.clear()
                }
                //处理获取到的商品
                list.filter { isPurchased(it) }.forEach { purchase ->
                    val isForever = strategy?.isForeverProduct(purchase.products[0]) ?: false
                    // A forever in-app product turns VIP and ads on immediately and is kept in
                    // purchases. Other in-app purchases go to processPurchase and are not cached.
                    if (isForever) {
                        hook?.updateVipConfig(true)
                        hook?.updateAdConfigs(true)

                        purchases.add(purchase)
                    } else {
                        processPurchase(purchase)
                    }

                    log("billing", "已购买-内购 :${Gson().toJson(purchase)}")
                }
                vipActive = code == 2
                // Same final evaluation as in the subscription callback, so the hook is updated
                // once, by whichever reply arrives last.
                if (vipActive) {
                    val purchase =
                        if (purchases.isNotEmpty()) purchases[0] else null
                    if (purchase == null) {
                        hook?.updateVipConfig(false)
                        hook?.updateVipConfig(false, false)
                        hook?.updateAdConfigs(false)
                    } else {
                        val isSvip = strategy?.isSvipProduct(purchase.products[0]) ?: false
                        hook?.updateVipConfig(true)
                        hook?.updateVipConfig(true, isSvip)
                        hook?.updateAdConfigs(true)
                    }
                }
            }
        }
    }

    /**
     * ============================
     * 查询购买历史
     * ============================
     */
    fun queryPurchaseHistoryAsync(
        params: QueryPurchaseHistoryParams,
        listener: PurchaseHistoryResponseListener,
    ) {
        // Passes the request straight through; the listener receives the library's history result.
        billingClient.queryPurchaseHistoryAsync(
            params,
            listener
        )
    }

    /**
     * ============================
     * 弹出内购框
     * ============================
     */
    fun pay(
        activity: WeakReference<Activity>,
        productId: String,
        productType: String,
        purchaseListener: PurchaseListener,
    ) {

        // The hook registers the device at the start of every purchase attempt, before any product
        // lookup.
        hook?.registerDevice()

        // Replaces any earlier listener. onPurchasesUpdated and the acknowledge and consume
        // callbacks report to whichever listener was set last.
        this.purchaseListener = purchaseListener

        // Looks in the cache for a matching type and id first. On a miss it falls back to a
        // blocking single-product query that can hold the caller for up to 2000 ms.
        var productDetails: ProductDetails? =
            productCache.firstOrNull {
                it.first == productType && it.second.productId == productId
            }?.second ?: queryProductDetails(productId, productType)

        // Returns without calling the listener, so the caller hears nothing when the product can't
        // be found.
        if (productDetails == null) {
            return
        }

        //赋值
        payProduct = productDetails
        // 构造商品详情参数
        var productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>? = null
        // A subscription needs the first offer's token; if there is no offer or token, the list
        // stays null and the method returns below. One-time products are sent without a token.
        productDetails?.let {
            productDetailsParamsList =
                if (it.productType == "subs") {
                    it.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { it1 ->
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(it1)
                                .build()
                        )
                    }
                } else {
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                }
        }

        // Also returns silently, without calling the listener.
        if (productDetailsParamsList == null) {
            return
        }

        // Reports the purchase attempt to the hook after the parameters are known to be valid and
        // before the flow opens.
        hook?.reportPurchase()

        // 构建购买参数
        val billingFlowParams =
            BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        // 启动购买流程
        activity.get()?.let {
            // The flow starts only if the activity is still alive, and the result arrives later in
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(
                it,
                billingFlowParams
            )
        }
    }

    /**
     * ============================
     * 升级
     * ============================
     */
    fun payUpgrade(
        activity: WeakReference<Activity>,
        oldPurchase: Purchase,
        newProductId: String,
        purchaseListener: PurchaseListener,
    ) {
        hook?.registerDevice()

        this.purchaseListener = purchaseListener

        // Upgrades always target a subscription, so the cache lookup and fallback query use the
        // subs type.
        val type = "subs"

        var productDetails: ProductDetails? =
            productCache.firstOrNull {
                it.first == type && it.second.productId == newProductId
            }?.second ?: queryProductDetails(newProductId, type)

        // As in pay, a missing product ends the call without notifying the listener.
        if (productDetails == null) {
            return
        }

        //赋值
        payProduct = productDetails
        // 构造商品详情参数
        var productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>? = null
        // Keeps the same non-subscription branch as pay, although the type here is always subs.
        productDetails?.let {
            productDetailsParamsList =
                if (it.productType == "subs") {
                    it.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { it1 ->
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(it1)
                                .build()
                        )
                    }
                } else {
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                }
        }

        if (productDetailsParamsList == null) {
            return
        }

        hook?.reportPurchase()

        // Links the new flow to the old purchase's token so the old subscription is replaced. The
        // replacement mode value is passed as is.
        val subscriptionUpdateParams =
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchase.purchaseToken)
                .setSubscriptionReplacementMode(2)
                .build()

        // 构建购买参数
        val billingFlowParams =
            BillingFlowParams
                .newBuilder()
                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        // 启动购买流程
        activity.get()?.let {
            // The flow starts only if the activity is still alive; the result goes through
            // onPurchasesUpdated and handlePurchase like a normal purchase.
            billingClient.launchBillingFlow(
                it,
                billingFlowParams
            )
        }
    }

    /**
     * ============================
     * 消耗内购商品
     * ============================
     */
    fun consumePurchase(productId: String, purchaseListener: PurchaseListener?) {
        // Blocks on queryPurchase, which returns subscriptions plus the in-app kinds the strategy
        // keeps. Only the first purchase that contains productId is consumed, and the method
        // returns right after starting that request.
        val purchases = queryPurchase()
        for (i in 0 until purchases.size) {
            val purchase = purchases[i]
            if (purchase.products.isNotEmpty() && purchase.products.contains(productId)) {
                val consumeParams =
                    ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.consumeAsync(
                    consumeParams
                ) { billingResult, _ ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // On success the listener gets 0 with the purchase JSON; on failure it
                        // gets -1. If no purchase matches, the listener is never called.
                        purchaseListener?.onPurchases(
                            0,
                            billingResult.debugMessage,
                            purchase.originalJson
                        )

                        log(
                            TAG,
                            "消耗内购商品 : responseCode =  ${billingResult.responseCode}message : ${billingResult.debugMessage}"
                        )
                    } else {
                        purchaseListener?.onPurchases(
                            -1,
                            billingResult.debugMessage,
                            "failure:"
                        )
                    }
                }
                //找到了
                return
            }
        }
    }

    /**
     * ============================
     * 重新连接
     * ============================
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only a successful setup triggers a reload; other results leave the caches as they are.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            // Clears both caches before reloading, so the query methods don't read purchases or
            // products from an earlier connection while the new queries run.
            scope.launch(Dispatchers.IO) {
                purchases.clear()
                productCache.clear()
                queryActivePurchases()
                loadProductDetails()
            }
        }
    }

    /**
     * Does nothing on disconnect; the next startConnection, fetchActive, queryVip or querySvip
     * call reconnects.
     */
    override fun onBillingServiceDisconnected() {
    }

    /**
     * ============================
     * 购买回调
     * ============================
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        Log.e(
            TAG,
            "响应code :${billingResult.responseCode} \nresponse msg : ${billingResult.debugMessage}"
        )
        // Checked first so that code 5 is reported even when the purchase list is null.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {//已经拥有了
            purchaseListener?.onPurchases(
                5,
                billingResult.debugMessage,
                "failure: the item is already owned."
            )
            return
        }
        // A null or empty list reports 1 whatever the response code, so the USER_CANCELED and
        // other branches below run only when purchases were delivered.
        if (purchases.isNullOrEmpty()) {
            purchaseListener?.onPurchases(
                1,
                billingResult.debugMessage,
                "failure: MutableList<Purchase> is null"
            )
            return
        }
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only PURCHASED entries are added to the shared cache; pending ones are left out.
                this.purchases.addAll(purchases.filter { isPurchased(it) })

                // Only the first purchase is reported and handled. The listener first gets -2,
                // then 0 from the acknowledge or consume callback once that step succeeds.
                val purchase = purchases[0]
                // 在这里创建上报数据
                hook?.reportPurchase(purchase)

                purchaseListener?.onPurchases(
                    -2,
                    "pay success and verifying",
                    "verify : start verify purchase"
                )

                if (isPurchased(purchase)) {
                    // The product type comes from payProduct, the product chosen by the last pay,
                    // payUpgrade or setPayProduct call, not from the purchase itself.
                    handlePurchase(purchase, payProduct?.productType)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseListener?.onPurchases(
                    1,
                    billingResult.debugMessage,
                    "failure: user canceled"
                )
            }

            // Both codes share listener code 2.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            -> {
                purchaseListener?.onPurchases(
                    2,
                    billingResult.debugMessage,
                    "failure: feature not supported or service disconnected"
                )
            }

            else -> {
                purchaseListener?.onPurchases(
                    1,
                    billingResult.debugMessage,
                    "failure: unKnow error"
                )
            }
        }
    }

    /**
     * ============================
     * 商品购买后消耗
     * ============================
     */
    private fun handlePurchase(purchase: Purchase, productType: String?) {
        // A subscription is acknowledged and an in-app item goes through processPurchase's
        // strategy checks. A null or other type gets neither, but the row below is still stored.
        if (productType == "subs") {
            acknowledgePurchase(purchase)
        } else if (productType == "inapp") {
            processPurchase(purchase)
        }
        // Stores a row on an IO coroutine for every handled purchase. A null orderId is stored as
        // an empty string, and the type is 1 or 2 through getProductType on the current
        // payProduct.
        scope.launch(Dispatchers.IO) {
            getLocalDataSource().insertSubscription(
                SubscriptionStatus().apply {
                    orderId = purchase.orderId ?: ""
                    productId = purchase.products[0]
                    purchaseTime = purchase.purchaseTime
                    purchaseToken = purchase.purchaseToken
                    this.productType = getProductType(getPayProduct())
                }
            )
        }
    }

    private fun isPurchased(purchase: Purchase): Boolean {
        // Pending and unspecified states return false, which is how every path skips purchases not
        // yet paid for.
        return purchase.purchaseState == Purchase.PurchaseState.PURCHASED
    }

    // 内购返回 1，其它返回 2
    private fun getProductType(productDetails: ProductDetails?): Int {
        // The type is compared in lowercase; null details or any type other than inapp give 2.
        val productType = productDetails?.productType?.lowercase()
        return if (productType == "inapp") 1 else 2
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // An already acknowledged purchase produces no request, no hook update and no listener
        // call.
        if (!purchase.isAcknowledged) {
            val ackPurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.acknowledgePurchase(
                ackPurchaseParams
            ) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // Non-consumable products skip the VIP and ad updates, but the listener still
                    // gets 0 with the purchase JSON.
                    val isNonConsumable =
                        strategy?.isNonConsumableProduct(purchase.products[0]) ?: false
                    if (!isNonConsumable) {
                        val isSvip = strategy?.isSvipProduct(purchase.products[0]) ?: false

                        hook?.updateVipConfig(true)
                        hook?.updateAdConfigs(true)
                        hook?.updateVipConfig(true, isSvip)
                    }

                    purchaseListener?.onPurchases(
                        0,
                        billingResult.debugMessage,
                        purchase.originalJson
                    )
                }

                // Logs every acknowledge result, including failures, which are not reported to the
                // listener.
                log(
                    TAG,
                    "确认交易信息 : responseCode =  ${billingResult.responseCode}message : ${billingResult.debugMessage}"
                )
            }
        }
    }

    private fun processPurchase(purchase: Purchase) {
        // The first matching strategy predicate wins. Forever, non-consumable and non-consumable
        // VIP items are acknowledged; a product matching none of the four is neither acknowledged
        // nor consumed.
        when {
            strategy?.isForeverProduct(purchase.products[0]) == true -> {
                acknowledgePurchase(purchase)
            }

            strategy?.isNonConsumableProduct(purchase.products[0]) == true -> {
                acknowledgePurchase(purchase)
            }

            strategy?.isNonConsumableVipProduct(purchase.products[0]) == true -> {
                acknowledgePurchase(purchase)
            }

            // A consumable item is consumed. On OK the hook receives the purchase for its award
            // update, and then the listener gets 0.
            strategy?.isConsumableProduct(purchase.products[0]) == true -> {
                val consumeParams =
                    ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.consumeAsync(consumeParams) { billingResult, _ ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                        hook?.updateAwardConfig(purchase)

                        purchaseListener?.onPurchases(
                            0,
                            billingResult.debugMessage,
                            purchase.originalJson
                        )
                    }

                    log(
                        TAG,
                        "消耗内购商品 : responseCode =  ${billingResult.responseCode}message : ${billingResult.debugMessage}"
                    )
                }
            }
        }
    }

    /**
     * ============================
     * applicationInAppMessaging
     * ============================
     */
    @Suppress("DEPRECATION")
    fun inAppMessaging(activity: Activity) {
        // Requests in-app messages for the category value passed as is. This has effect only once
        // billingClient is connected.
        val params = InAppMessageParams
            .newBuilder()
            .addInAppMessageCategoryToShow(2)
            .build()
        // A subscription status update triggers fetchActive to refresh the cached purchases; the
        // no-action result is ignored.
        billingClient.showInAppMessages(activity, params) { inAppMessageResult ->
            if (inAppMessageResult.responseCode == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
            } else if (inAppMessageResult.responseCode == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                // The subscription status changed, so we should fetch the updated subscription status.
                fetchActive()
            }
        }
    }

    /**
     * When not connected, it only starts a connection, and the reload happens in
     * onBillingSetupFinished. When connected, it clears vipActive and reloads purchases and
     * products directly on an IO coroutine.
     */
    fun fetchActive() {
        if (!billingClient.isReady) {
            scope.launch(Dispatchers.IO) {
                startConnection()
            }
        } else {
            scope.launch(Dispatchers.IO) {
                vipActive = false
                queryActivePurchases()
                loadProductDetails()
            }
        }
    }

    /**
     * ============================
     * 查询Vip
     * ============================
     */
    fun queryVip(): Boolean {
        // With vipActive, any cached purchase that the strategy marks neither consumable nor
        // non-consumable counts as VIP. With no strategy, both elvis defaults are true, so both
        // negations are false and the result is false. Without vipActive and with a connection,
        // any purchase returned by queryPurchase counts.
        return if (vipActive) {
            purchases.any {
                (!(strategy?.isConsumableProduct(it.products[0])
                    ?: true)) && (!(strategy?.isNonConsumableProduct(it.products[0]) ?: true))
            }
        } else {
            if (billingClient.isReady) {
                queryPurchase().isNotEmpty()
            } else {
                var bool = false
                val startTime = System.currentTimeMillis()
                // Waits up to 2000 ms for the connection, checking every 50 ms. If it becomes
                // ready, the method calls itself again and takes the queryPurchase branch unless
                // vipActive has been set meanwhile.
                while (System.currentTimeMillis() - startTime <= 2000 && !bool) {
                    SystemClock.sleep(50)
                    bool = billingClient.isReady
                }
                if (bool) {
                    queryVip()
                } else {
                    // Still not connected, so it starts a connection for later calls and reports
                    // false now.
                    startConnection()
                    false
                }
            }
        }
    }

    fun queryOldInAppSkuIsVip(): Boolean {
        // code is incremented only on an OK result, so a failed history query waits the full 3000
        // ms before returning false.
        var code = 0
        var isVip = false
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams
                .newBuilder()
                .setProductType("inapp")
                .build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                code++
                list?.forEach {
                    // Any historical in-app purchase whose first product the strategy marks as an
                    // old SKU turns VIP and ads on in the hook and makes the result true.
                    if (strategy?.isOldInAppSku(it.products[0]) == true) {
                        hook?.updateVipConfig(true)
                        hook?.updateAdConfigs(true)
                        isVip = true
                    }
                }
            }
        }

        val startTime = System.currentTimeMillis()
        while (code < 1) {
            if (System.currentTimeMillis() - startTime >= 3000) {
                break
            }
            SystemClock.sleep(10)
        }

        return isVip
    }

    /**
     * ============================
     * 查询终身订阅
     * ============================
     */
    fun queryLifetimeVip(): Boolean {
        // Uses the cached purchases when vipActive is set. Otherwise it runs the blocking
        // queryPurchase, which can wait up to 3000 ms; unlike queryVip, it does not wait for a
        // connection first.
        return if (vipActive) {
            purchases.any { strategy?.isForeverProduct(it.products[0]) ?: false }
        } else {
            queryPurchase().any { strategy?.isForeverProduct(it.products[0]) ?: false }
        }
    }

    /**
     * ============================
     * 查询Svip
     * ============================
     */
    fun querySvip(): Boolean {
        // Follows the same branches as queryVip but checks whether any purchase is an SVIP
        // product. A null strategy always gives false.
        return if (vipActive) {
            purchases.any { strategy?.isSvipProduct(it.products[0]) ?: false }
        } else {
            if (billingClient.isReady) {
                queryPurchase().any { strategy?.isSvipProduct(it.products[0]) ?: false }
            } else {
                var bool = false
                val startTime = System.currentTimeMillis()
                while (System.currentTimeMillis() - startTime <= 2000 && !bool) {
                    SystemClock.sleep(50)
                    bool = billingClient.isReady
                }
                if (bool) {
                    querySvip()
                } else {
                    startConnection()
                    false
                }
            }
        }
    }

    /**
     * ============================
     * 查询现成商品
     * ============================
     */
    fun queryProductCache(productId: String): Product? {
        // Matches the id in the cache under any type, converts the first hit with toProduct, and
        // never queries the server.
        return productCache.firstOrNull { it.second.productId == productId }?.second?.toProduct()
    }

    /**
     * ============================
     * 查询商品
     * ============================
     */
    fun queryProduct(productId: String, productType: String): Product? {
        // Falls back to a blocking single-item query of up to 2000 ms when the cache has no entry
        // with that id. It returns null on timeout or when nothing matches.
        return (productCache.firstOrNull { it.second.productId == productId }?.second
            ?: queryProductDetailsBlocking(listOf(Pair(productId, productType))).firstOrNull())?.toProduct()
    }

    /**
     * ============================
     * 获取当前支付商品
     * ============================
     */
    fun getPayProduct(): ProductDetails? {
        // This is the product chosen by the last pay or payUpgrade call, and handlePurchase reads
        // it to decide between acknowledging and consuming.
        return payProduct
    }

    /**
     * ============================
     * 设置支付商品
     * ============================
     */
    fun setPayProduct(payProduct: ProductDetails?) {
        // Overwrites the product that handlePurchase and the stored row's type rely on for the
        // next purchase result.
        this.payProduct = payProduct
    }

    fun setStrategy(strategy: IStrategy) {
        this.strategy = strategy
    }

    fun setHook(hook: IHook) {
        this.hook = hook
    }

    fun unbind() {
        // Only the listener is dropped, so later results and callbacks report to nobody until pay
        // or payUpgrade sets a new one.
        purchaseListener = null
    }

    private fun getSubscriptionDatabase(): SubscriptionDatabase {
        // Uses the application context so the database does not hold on to an activity.
        return SubscriptionDatabase.getInstance(context.applicationContext)
    }

    private fun getLocalDataSource(): LocalDataSource {
        // The data source is obtained with the subscription status DAO each time a purchase row is
        // stored.
        return LocalDataSource.getInstance(getSubscriptionDatabase().subscriptionStatusDao())
    }
}
