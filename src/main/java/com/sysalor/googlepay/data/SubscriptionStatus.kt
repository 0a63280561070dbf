/*
 * Holds one subscription status record. Gson parses it from server JSON, and Room caches it in the
 * subscription_status_cache table.
 */
package com.sysalor.googlepay.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = "subscription_status_cache")
class SubscriptionStatus : Serializable {
    companion object {
        const val RET_CODE_FAIL = 0
        const val RET_CODE_SUCCESS = 1

        // vip状态无效
        const val VIP_STATUS_ERROR = 0

        // vip状态可用
        const val VIP_STATUS_AVAILABLE = 1

        // vip状态无效
        const val VIP_STATUS_INVALID = 2
    }

    /**
     * Each alternate name lets Gson accept either the camelCase key or the other server key, such
     * as retCode for responseCode.
     */
    @SerializedName(value = "responseCode", alternate = ["retCode"])
    var responseCode = 0

    @SerializedName(value = "productId", alternate = ["product_id"])
    var productId = ""

    @SerializedName(value = "productType", alternate = ["product_type"])
    var productType = 0

    @SerializedName(value = "message", alternate = ["retMsg"])
    var message = ""

    @SerializedName(value = "expiresDate", alternate = ["expires_date"])
    var expiresDate = ""

    var purchaseTime = 0L

    var orderId = ""

    // 服务器当前时间
    var serverTime = 0L

    // 服务器当前时间
    var serverDate = ""

    var purchaseToken = ""

    // vip状态，0：订阅状态无效，1：订阅状态可用；2：本地自定义无效
    @SerializedName(value = "vipStatus", alternate = ["vip_status"])
    var vipStatus = VIP_STATUS_INVALID

    // notification_type，目前用于判断是否为账号保留状态
    // notification_type is account hold
    @SerializedName(value = "notificationType", alternate = ["notification_type"])
    var notificationType = -2

    @SerializedName(value = "failCode", alternate = ["failStatus"])
    var failCode = -1

    // 需要保存在amdroid本地
    @PrimaryKey(autoGenerate = true)
    var primaryKey = 0

    /**
     * Only a vipStatus of 1 prints as valid; both 0 and 2 print as invalid.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("商品id:").append(productId).append(", ")
        sb.append("订单id:").append(orderId).append(", ")
        sb.append("vip状态:").append(if (vipStatus == 1) "有效" else "无效").append(", ")
        sb.append("账号保留状态:").append(if (notificationType == 5) "是" else "否").append(" ")
        return sb.toString()
    }
}
