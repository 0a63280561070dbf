/*
 * Wraps a billing client for one Context: it connects, caches product details and owned purchases,
 * launches purchase flows, and settles each purchase by acknowledging or consuming it while
 * pushing subscription state to an optional BillingHook. A successful setup in
 * onBillingSetupFinished, or a call to refreshActive, runs queryPurchases and
 * queryAllProductDetails on an IO coroutine. Those fill the shared purchases and productDetails
 * lists, which launchPurchaseFlow and getProductInfo read first. A purchase result arrives in
 * onPurchasesUpdated, which routes it through handlePurchase to acknowledgePurchase or
 * handleOneTimePurchase and stores a PurchaseRecord through BillingRepository. Several queries
 * block their calling thread in a sleep loop until a callback fires or a timeout of two or three
 * seconds passes.
 */
package billing

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import api.AcknowledgeParams
import api.BillingEventListener
import api.BillingStateListener
import api.ConsumeParams
import api.QueryPurchasesParams
import app.billing.DebugLog
import app.billing.model.BillingMapper
import app.billing.model.Product
import app.billing.model.PurchaseRecord
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.c_2
import com.android.billingclient.api.d_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.google.gson.Gson
import hook.BillingHook
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import repository.BillingRepository
import strategy.ProductPolicy
import strategy.PurchaseListener

/**
 * Serves as both event listener and state listener, so purchase updates and setup or disconnect
 * events all arrive at this one instance.
 */
class GoogleBillingClient(private val context: Context) :
    BillingEventListener,
    BillingStateListener {

    /**
     * Every launch in this class moves its work to Dispatchers.IO, so nothing launched here runs
     * on the main thread.
     */
    private val scope = MainScope()

    /**
     * Optional receiver of purchase and subscription-state callbacks; every call on it is
     * null-safe, so while it is unset those notifications are dropped.
     */
    private var hook: BillingHook? = null

    /**
     * Decides which product ids count as subscription, lifetime, permanent, consumable or intro
     * offer; while null, each check compares null == true and is false, and queryAllProductDetails
     * has no ids to query.
     */
    private var strategy: ProductPolicy? = null

    /**
     * Becomes true only when a queryPurchases callback sees responseCount reach 2, and is cleared
     * before a new connection or refresh; it is volatile because IO coroutines and billing
     * callbacks both write it.
     */
    @Volatile
    private var active = false

    /**
     * Replaces the hook for all later callbacks, including callbacks from requests that are
     * already in flight.
     */
    fun setHook(hook: BillingHook) {
        this.hook = hook
    }

    /**
     * Takes effect for the next policy check, including checks inside callbacks that are still
     * pending.
     */
    fun setStrategy(strategy: ProductPolicy) {
        this.strategy = strategy
    }

    /**
     * Holds the listener from the most recent launchPurchaseFlow; it receives 0 when a purchase is
     * settled, -2 when payment succeeded and settling started, 1 for failure or cancel, and 2 for
     * response codes -1 and -2.
     */
    private var purchaseListener: PurchaseListener? = null

    // 已激活商品列表
    private val purchases = Collections.synchronizedList(mutableListOf<Purchase>())

    // 在线商品信息
    private val productDetails = Collections.synchronizedList(mutableListOf<Pair<String, e_2>>())
    /**
     * Set by launchPurchaseFlow; onPurchasesUpdated uses its d() to pick the settling path and
     * computeTypeCode reads it for the stored record, so it reflects the last flow launched, not
     * necessarily the purchase being handled.
     */
    var selectedProduct: e_2? = null
        private set

    /**
     * Built from the application context, with this instance handed into the builder chain.
     */
    private val billingClient: com.android.billingclient.api.a_2 =
        com.android.billingclient.api.a_2.e(context.applicationContext)
            .c(this@GoogleBillingClient).b().a()

    /**
     * Connects only when billingClient.c() is false, clearing active first; with this instance as
     * listener, the outcome comes back through onBillingSetupFinished.
     */
    fun startConnection() {
        if (!billingClient.c()) {
            active = false
            billingClient.h(this@GoogleBillingClient)
        }
    }

    /**
     * Looks up details in the cache first and otherwise runs the blocking queryProductDetail. If
     * neither finds details, or a "subs" product has no first offer, it returns after
     * onPurchaseStart but before onLaunchBillingFlow, and the listener hears nothing. The listener
     * is stored before the lookup so that later onPurchasesUpdated calls reach it.
     */
    fun launchPurchaseFlow(
        activity: WeakReference<Activity>,
        productId: String,
        productType: String,
        purchaseListener: PurchaseListener
    ) {
        // 打开支付面板回调
        hook?.onPurchaseStart()

        this.purchaseListener = purchaseListener

        // A cache hit needs both the pair's first element to equal productType and c() of the
        // details to equal productId.
        val data = productDetails.firstOrNull { it.first == productType && it.second.c() == productId }
            ?.second ?: queryProductDetail(productId, productType) ?: return

        selectedProduct = data

        // Only the "subs" branch needs an offer: it takes the first element of e() and passes its
        // a() into the params, and a null or empty e() aborts the launch.
        val productDetailsParamsList = if (data.d() == "subs") {
            (data.e()?.firstOrNull() ?: return).let {
                listOf(
                    c_2.b_2.a()
                        .c(data)
                        .b(it.a())
                        .a()
                )
            }
        } else {
            listOf(
                c_2.b_2.a()
                    .c(data)
                    .a()
            )
        }

        // 启动支付
        hook?.onLaunchBillingFlow()

        // The list always has exactly one entry, so each flow buys one product.
        val billingFlowParams = c_2.a().b(productDetailsParamsList).a()

        // The flow starts only if the Activity is still reachable; if it has been collected, the
        // call ends silently after onLaunchBillingFlow.
        activity.get()?.let {
            billingClient.d(it, billingFlowParams)
        }
    }

    /**
     * Blocks the caller: the callback fills code and product, and the loop polls every 5 ms for up
     * to 2,000 ms. On timeout or an empty result it returns null; otherwise it returns the first
     * details object.
     */
    private fun queryProductDetail(productId: String, productType: String): e_2? {
        val params = f_2.a()
            .b(
                listOf(
                    f_2.b_2.a()
                        .b(productId)
                        .c(productType)
                        .a()
                )
            )
            .a()
        // -999 means no callback yet; any response code, including an error, ends the wait.
        var code = -999
        val product = mutableListOf<e_2>()
        billingClient.f(params) { billingResult, list ->
            code = billingResult.b()
            product.addAll(list)
        }

        val time = System.currentTimeMillis()
        while (code == -999 && (System.currentTimeMillis() - time) < 2_000) {
            SystemClock.sleep(5)
        }

        return product.takeIf { it.isNotEmpty() }?.get(0)
    }

    /**
     * Uses the same blocking poll as queryProductDetail but for many ids, and returns whatever
     * arrived, which is an empty list after a 2,000 ms timeout.
     */
    private fun queryProductDetailList(list: List<Pair<String, String>>): MutableList<e_2> {
        // 查询商品信息
        val params = f_2.a().b(list.map {
            f_2.b_2.a()
                // product id
                .b(it.first)
                // product types, subs or inapp
                .c(it.second)
                .a()
        }).a()
        var code = -999
        val productDetails = mutableListOf<e_2>()
        billingClient.f(params) { billingResult, result ->
            code = billingResult.b()
            productDetails.addAll(result)
        }

        val time = System.currentTimeMillis()
        while (code == -999 && (System.currentTimeMillis() - time) < 2_000) {
            SystemClock.sleep(5)
        }
        DebugLog.logError("billing", "productDetails:" + Gson().toJson(productDetails))
        return productDetails
    }

    /**
     * Builds a new repository from the database's dao on every call; handlePurchase calls it only
     * from an IO coroutine.
     */
    private fun getBillingRepository(): BillingRepository {
        val recordDao = getSubscriptionDatabase().recordDao()
        return BillingRepository.create(recordDao)
    }

    /**
     * 确认订阅，处理一次性内容，并记录购买
     */
    private fun handlePurchase(purchase: Purchase, productType: String?) {
        // Any other type, including null when no product was selected, skips settling but still
        // writes a record.
        if (productType == "subs") { // 确认订阅
            acknowledgePurchase(purchase)
        } else if (productType == "inapp") { // 处理一次性内购
            handleOneTimePurchase(purchase)
        }

        // The record is written asynchronously and may land before or after the acknowledge or
        // consume callback; productId comes from the first element of c(), and type reads
        // selectedProduct when the coroutine runs.
        scope.launch(Dispatchers.IO) {
            val billingRepository = getBillingRepository()
            billingRepository.insertRecord(
                PurchaseRecord().apply {
                    orderId = purchase.a()
                    productId = purchase.c()[0]
                    purchaseTime = purchase.d()
                    token = purchase.e()
                    type = computeTypeCode(selectedProduct)
                }
            )
        }
    }

    /**
     * "inapp" in any letter case gives 1 and everything else, including null, gives 2; for example
     * "INAPP" gives 1 and "subs" gives 2.
     */
    private fun computeTypeCode(productDetails: e_2?): Int {
        val productType = productDetails?.d()?.lowercase()
        return if (productType == "inapp") 1 else 2
    }

    /**
     * Splits the policy's products into a "subs" group and a group for every other type, then
     * fires one async query per non-empty group without waiting. The first successful callback
     * clears the productDetails cache and every successful callback appends to it, so with both
     * groups the cache ends up holding both; if every callback fails, the earlier entries stay.
     */
    private fun queryAllProductDetails() {
        var requestedCount = 0
        val subsList = ConcurrentHashMap<String, String>()
        val inappList = ConcurrentHashMap<String, String>()
        // Id and type come from value.first and value.second rather than the map key, and a
        // repeated id collapses into a single request entry.
        strategy?.productMap()?.let { map ->
            for (entry in map.entries) {
                val productId = entry.value.first
                val productType = entry.value.second
                if (productType == "subs") {
                    subsList[productId] = productType
                } else {
                    inappList[productId] = productType
                }
            }
        }
        if (subsList.isNotEmpty()) {
            // 查询商品信息
            val params = f_2.a().b(
                subsList.entries.map { (key, value) ->
                    f_2.b_2.a()
                        // product id
                        .b(key)
                        // product types, subs or inapp
                        .c(value)
                        .a()
                }
            ).a()
            // Only response 0 touches the cache; each details object is cached under its d()
            // value.
            billingClient.f(params) { billingResult, productDetails ->
                if (billingResult.b() == 0) {
                    requestedCount++
                    if (requestedCount == 1) {
                        // 第一次的回调
                        this.productDetails.clear()
                    }

                    for (productDetail in productDetails) {
                        // 缓存商品模板信息
                        this.productDetails.add(Pair(productDetail.d(), productDetail))
                        DebugLog.logError("billing", "商品 Subs id:${productDetail.c()}\n:${Gson().toJson(productDetail.e()?.get(0)?.b())}")
                    }
                }
            }
        }
        if (inappList.isNotEmpty()) {
            // 查询商品信息
            val params = f_2.a().b(
                inappList.entries.map { (key, value) ->
                    f_2.b_2.a()
                        // product id
                        .b(key)
                        // product types, subs or inapp
                        .c(value)
                        .a()
                }
            ).a()
            // Mirrors the subscription callback and shares requestedCount with it, so whichever of
            // the two succeeds first does the clearing.
            billingClient.f(params) { billingResult, productDetails ->
                if (billingResult.b() == 0) {
                    requestedCount++
                    if (requestedCount == 1) {
                        // 第一次的回调
                        this.productDetails.clear()
                    }
                    for (productDetail in productDetails) {
                        // 缓存商品模板信息
                        this.productDetails.add(Pair(productDetail.d(), productDetail))
                        DebugLog.logError("billing", "商品 InApp id:${productDetail.c()}\n: ${Gson().toJson(productDetail.b().toString())}")
                    }
                }
            }
        }
    }

    /**
     * Blocks for up to 3,000 ms, polling every 10 ms until both queries answer. All subscription
     * purchases are returned, but in-app purchases are returned only if the policy calls them
     * subscription, lifetime or permanent. The rest go to handleOneTimePurchase as a side effect.
     * Unlike queryPurchases it changes neither the purchases cache nor the hook.
     */
    fun queryActivePurchases(): ArrayList<Purchase> {
        var responseCount = 0
        val activePurchases = arrayListOf<Purchase>()
        billingClient.g(
            QueryPurchasesParams.newBuilder().setProductType("subs").build()
        ) { billingResult, list ->
            if (billingResult.b() == 0) {
                if (list.isNotEmpty()) {
                    activePurchases.addAll(list)
                }
            }
            // Counted even on failure, so a failed query does not force the full timeout.
            responseCount++
        }
        billingClient.g(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        ) { billingResult, list ->
            if (billingResult.b() == 0) {
                for (purchase in list) {
                    val productId = purchase.c()[0]
                    if (strategy?.isSubscriptionProduct(productId) == true || strategy?.isLifetime(productId) == true
                        || strategy?.isPermanent(productId) == true
                    ) {
                        activePurchases.add(purchase)
                    } else {
                        handleOneTimePurchase(purchase)
                    }
                }
            }
            responseCount++
        }
        val time = System.currentTimeMillis()
        while (responseCount < 2 && (System.currentTimeMillis() - time) < 3_000) {
            SystemClock.sleep(10)
        }
        return activePurchases
    }

    /**
     * 查询 Google 账户当前的购买项，并更新订阅状态
     */
    private fun queryPurchases() {
        // Both callbacks share responseCount, which only successful callbacks increment. The first
        // one clears purchases; only the second sets active and pushes the final state to the
        // hook, based on the first cached purchase. If either query fails, no final state is
        // pushed.
        var responseCount = 0
        val requestList = mutableListOf("subs", "inapp")
        val iter = requestList.listIterator()
        while (iter.hasNext()) {
            val productType = iter.next()
            billingClient.g(
                QueryPurchasesParams.newBuilder().setProductType(productType).build()
            ) { billingResult, list ->
                if (billingResult.b() == 0) {
                    if (productType == "subs") {
                        responseCount++
                        if (responseCount == 1) {
                            // 第一次的回调
                            purchases.clear()
                        }
                        // Every owned subscription is cached and passed to acknowledgePurchase,
                        // which does nothing for purchases whose g() is true.
                        for (purchase in list) {
                            purchases.add(purchase)
                            acknowledgePurchase(purchase)
                            DebugLog.logError("billing", "已购买-订阅 :${Gson().toJson(purchase)}")
                        }
                        // 激活
                        active = responseCount == 2
                        if (active) {
                            val purchase = purchases.getOrNull(0)
                            if (purchase == null) {
                                hook?.setSubscribed(false)
                                hook?.setSubscriptionState(false, false)
                                hook?.setPurchased(false)
                            } else {
                                // Intro-offer status is judged only from the first element of c()
                                // of the first cached purchase.
                                val isIntroduction = strategy?.isIntroOffer(purchase.c()[0]) ?: false
                                hook?.setSubscribed(true)
                                hook?.setSubscriptionState(true, isIntroduction)
                                hook?.setPurchased(true)
                            }
                        }
                    } else {
                        // 查询内购清单
                        responseCount++
                        if (responseCount == 1) {
                            // 第一次的回调
                            purchases.clear()
                        }
                        for (purchase in list) {
                            // In-app items the policy calls subscriptions set the hook at once and
                            // are cached; all others go to handleOneTimePurchase and are not
                            // cached.
                            if (strategy?.isSubscriptionProduct(
                                    purchase.c()[0]
                                ) == true
                            ) {
                                hook?.setSubscribed(true)
                                hook?.setPurchased(true)
                                purchases.add(purchase)
                            } else {
                                handleOneTimePurchase(purchase)
                            }
                            DebugLog.logError("billing", "已购买-内购 :${Gson().toJson(purchase)}")
                        }
                        // 激活
                        active = responseCount == 2
                        if (active) {
                            val purchase = purchases.getOrNull(0)
                            if (purchase == null) {
                                hook?.setSubscribed(false)
                                hook?.setSubscriptionState(false, false)
                                hook?.setPurchased(false)
                            } else {
                                val isIntroduction = strategy?.isIntroOffer(purchase.c()[0]) ?: false
                                hook?.setSubscribed(true)
                                hook?.setSubscriptionState(true, isIntroduction)
                                hook?.setPurchased(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips purchases whose g() is true. Otherwise it sends the token, and on response 0 it pushes
     * subscribed state to the hook unless the policy calls the first product id lifetime, then
     * reports 0 with the purchase's b() to the listener. The response is logged either way.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (!purchase.g()) {
            // 确认交易
            val acknowledgePurchaseParams = AcknowledgeParams.newBuilder()
                .setPurchaseToken(purchase.e())
            billingClient.a(acknowledgePurchaseParams.build()) { billingResult ->
                if (billingResult.b() == 0) {
                    val isPermanent = strategy?.isLifetime(purchase.c()[0]) ?: false
                    if (!isPermanent) {
                        val isIntroduction = strategy?.isIntroOffer(purchase.c()[0]) ?: false
                        hook?.setSubscribed(true)
                        hook?.setPurchased(true)
                        hook?.setSubscriptionState(true, isIntroduction)
                    }
                    purchaseListener?.onResult(0, billingResult.a(), purchase.b())
                }
                DebugLog.logError("billing", "确认交易信息 : responseCode =  ${billingResult.b()}" + "message : ${billingResult.a()}")
            }
        }
    }

    /**
     * The order matters: subscription, lifetime or permanent ids are acknowledged, and an id is
     * consumed only if none of those holds and the policy calls it consumable. With no policy, or
     * an id matching no rule, the purchase is left untouched.
     */
    private fun handleOneTimePurchase(purchase: Purchase) {
        // The local copy makes every check below read the same policy even if setStrategy runs in
        // the meantime.
        val strategy = strategy
        val productId = purchase.c()[0]
        if (strategy?.isSubscriptionProduct(productId) == true
            || strategy?.isLifetime(productId) == true
            || strategy?.isPermanent(productId) == true
        ) {
            // 非消耗型商品，逻辑同订阅
            acknowledgePurchase(purchase)
        } else if (strategy?.isConsumable(productId) == true) {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.e())
            // Only response 0 notifies the hook and reports 0 to the listener; any other code is
            // only logged.
            billingClient.b(consumeParams.build()) { billingResult, _ -> // 回调
                if (billingResult.b() == 0) {
                    // 消耗商品回调
                    hook?.onConsumed(purchase)
                    purchaseListener?.onResult(0, billingResult.a(), purchase.b())
                }
                DebugLog.logError("billing", "消耗内购商品 : responseCode =  ${billingResult.b()}" + "message : ${billingResult.a()}")
            }
        }
    }

    /**
     * Only response 0 starts work: both caches are emptied before the reload on IO, and any other
     * code leaves them as they were.
     */
    override fun onBillingSetupFinished(billingResult: d_2) {
        if (billingResult.b() == 0) {
            scope.launch(Dispatchers.IO) {
                purchases.clear()
                productDetails.clear()
                queryPurchases()
                queryAllProductDetails()
            }
        }
    }

    /**
     * When billingClient.c() is false it reconnects, and the reload waits for
     * onBillingSetupFinished; otherwise it reloads at once and leaves the cache clearing to the
     * first successful callbacks.
     */
    fun refreshActive() {
        if (!billingClient.c()) {
            startConnection()
        } else {
            scope.launch(Dispatchers.IO) {
                active = false
                queryPurchases()
                queryAllProductDetails()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // not implemented
    }

    /**
     * Implement this method to get notifications for purchases updates. Both purchases initiated by your app and the ones initiated by Play Store will be reported here.
     */
    override fun onPurchasesUpdated(billingResult: d_2, purchasesResult: MutableList<Purchase>?) {
        Log.e("billing", "响应code :${billingResult.b()} \nresponse msg : ${billingResult.a()}")

        // The list is checked before the response code, so a cancel that carries no purchases
        // reports the null-list failure rather than the cancel message.
        if (purchasesResult.isNullOrEmpty()) {
            purchaseListener?.onResult(1, billingResult.a(), "failure: MutableList<Purchase> is null")
            return
        }

        when (billingResult.b()) {
            1 -> {
                purchaseListener?.onResult(1, billingResult.a(), "failure: user canceled")
            }

            0 -> {
                // Every purchase in the batch is cached, but only the first is handed to the hook
                // and settled; the listener gets -2 now and 0 later from the acknowledge or
                // consume callback.
                purchases.addAll(purchasesResult)
                val purchase = purchasesResult[0]

                // 原生支付成功
                hook?.onPurchaseSuccess(purchase)

                // 支付成功开始验证
                purchaseListener?.onResult(-2, "pay success and verifying", "verify : start verify purchase")

                // The type of selectedProduct, not of the purchase itself, picks the path; a null
                // selection records the purchase without settling it.
                handlePurchase(purchase, selectedProduct?.d())
            }

            -2, -1 -> {
                // Both -2 and -1 map to listener code 2, while any code not listed maps to 1.
                purchaseListener?.onResult(2, billingResult.a(), "failure: feature not supported or service disconnected")
            }

            else -> {
                purchaseListener?.onResult(1, billingResult.a(), "failure: unknow error")
            }
        }
    }

    /**
     * 根据产品 id 和类型查询商品信息
     * @param productId 产品 id
     * @param productType inapp 或 subs
     */
    fun getProductInfo(productId: String, productType: String): Product? {
        // This cache lookup matches the id only, whatever its type, unlike launchPurchaseFlow; a
        // miss falls back to a blocking query of up to 2,000 ms whose result is not cached.
        var productDetails = productDetails.firstOrNull { it.second.c() == productId }?.second
        if (productDetails == null) {
            productDetails = queryProductDetailList(listOf(Pair(productId, productType))).getOrNull(0)
        }

        if (productDetails == null) return null

        return productDetails.let { details ->
            BillingMapper.toProduct(details)
        }
    }

    /**
     * Later purchase results then report to nobody, while hook callbacks continue.
     */
    fun clearListener() {
        this.purchaseListener = null
    }

    /**
     * Fetched through getInstance with the application context on each call.
     */
    private fun getSubscriptionDatabase(): SubscriptionDatabase {
        return SubscriptionDatabase.getInstance(context.applicationContext)
    }

    companion object {
    }
}
