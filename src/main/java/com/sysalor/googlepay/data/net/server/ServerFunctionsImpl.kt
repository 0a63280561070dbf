/*
 * Checks cached subscriptions with the billing server, sending one HTTP request per record on the
 * IO dispatcher. Each request body is JSON built from the record's order fields plus the device
 * and app values from commonParams. The JSON reply is parsed into a new SubscriptionStatus. The
 * result holds these server replies rather than the inputs, and may be shorter than the input.
 */
package com.sysalor.googlepay.data.net.server

import android.content.Context
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.enjoy.HttpUtil
import com.sysalor.googlepay.util.Utils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.random.Random

class ServerFunctionsImpl : ServerFunctions {

    private fun commonParams(
        context: Context = GoogleBilling.context
    ): Map<String, String> {
        // The requestId is nanoTime followed by a random 0..9999 as text; for example, 123456 and
        // 42 give "12345642". If the language is "en" and the country is "US", lang is "en-US".
        return hashMapOf<String, String>(
            "osType" to "1",
            "uuId" to GoogleBilling.uuid,
            "lang" to Utils.getLanguage(context) + "-" + Utils.getCountry(context),
            "versionName" to Utils.getAppVersionName(context),
            "channelName" to GoogleBilling.channel,
            "pkgName" to Utils.getPackageName(context),
            "osVersion" to Utils.getOSVersion(),
            "phoneModel" to Utils.getOSModel(),
            "requestId" to (System.nanoTime().toString() + Random.nextInt(10000)),
        )
    }

    override suspend fun fetchSubscriptionStatus(list: List<SubscriptionStatus>): MutableList<SubscriptionStatus> {
        return withContext(Dispatchers.IO) {
            val result = mutableListOf<SubscriptionStatus>()
            // Empty input returns an empty list without any request.
            if (list.isEmpty()) {
                return@withContext result
            }

            /**
             * 循环请求（每次请求后延迟10毫秒）
             */
            for (subscriptionStatus in list) {
                val paramsMap = HashMap<String, Any?>()
                paramsMap["orderId"] = subscriptionStatus.orderId
                paramsMap["productId"] = subscriptionStatus.productId
                paramsMap["purchaseTime"] = subscriptionStatus.purchaseTime
                paramsMap["purchaseToken"] = subscriptionStatus.purchaseToken
                // commonParams is called per record, so each request gets a fresh requestId; its
                // keys would overwrite any same-named order fields.
                paramsMap.putAll(commonParams())

                val url = "${ServerFunctions.BASE_URL}${ServerFunctions.SUBSCRIPTION_STATUS}"

                var tempStringResult: SubscriptionStatus? = null
                // Any throwable from the request or parsing is dropped, leaving the result null so
                // this record is skipped.
                try {
                    val s = HttpUtil.encrypt(url, Gson().toJson(paramsMap))
                    tempStringResult = Gson().fromJson(s, SubscriptionStatus::class.java)
                } catch (e: Throwable) {
                }

                // 控制订阅结果请求频率
                delay(10)
                // A null parse (for example, an empty reply) or a notificationType of -2 keeps the
                // reply out of the result.
                if (tempStringResult != null && tempStringResult.notificationType != -2) {
                    result.add(tempStringResult)
                }
            }
            return@withContext result
        }
    }
}
