/*
 * Holds one discounted pricing phase of a Play product in a serializable form. build copies the
 * price, micros and currency code straight from a ProductDetails.PricingPhase. It derives type
 * from the price micros, and derives the cycle unit and count from the ISO 8601 billingPeriod
 * text. For example, with "P1M" the last character "M" is passed to toCycleUnit. build always
 * leaves describe empty.
 */
package com.sysalor.googlepay.data

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

/**
 * 优惠价格
 */
data class Offer(
    /**
     * 类型，一次性计费，还是免费试用
     */
    var type: String = OFFER_TYPE_OFFER,
    /**
     * 优惠价格
     */
    var price: String,
    /**
     * 优惠价格 micros
     */
    var priceAmountMicros: Long,
    /**
     * 优惠价钱币种
     */
    var priceCurrencyCode: String,
    /**
     * 优惠价计费单位 day week month year
     */
    var cycleUnit: CycleUnit,
    /**
     * 优惠价计费周期数
     */
    var cycleCount: Int,
    /**
     * 优惠价描述
     */
    var describe: String
) : Serializable {

    companion object {

        //单次计费
        const val OFFER_TYPE_OFFER = "offer"

        //免费试用
        const val OFFER_TYPE_FREE_TRIAL = "freeTrial"

        /**
         * 构造方法
         *
         * @param offerPhase 计费数据
         */
        fun build(offerPhase: ProductDetails.PricingPhase) = offerPhase.run {
            Offer(
                type = offerType(offerPhase.priceAmountMicros),
                price = formattedPrice,
                // 计费周期的最后一个字符是单位
                cycleUnit = toCycleUnit(billingPeriod.last().toString()),
                cycleCount = periodToDays(billingPeriod),
                priceAmountMicros = priceAmountMicros,
                priceCurrencyCode = priceCurrencyCode,
                describe = ""
            )
        }
    }
}
