/*
 * Turns Play Billing ProductDetails into a serializable Product. toProduct chooses between a
 * subscription branch and a one-time branch. The subscription branch passes the regular pricing
 * phase to build, which takes the cycle unit from the period's last letter through toCycleUnit and
 * the cycle count through periodToDays. A subscription with more than one phase also carries an
 * Offer built from its first phase, and hasFreeTrialPeriod inspects that Offer. One-time products
 * use the plain build overload, which keeps the default DAY unit and a count of 1.
 */
package com.sysalor.googlepay.data

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

/**
 * token holds the offer token for subscriptions and an empty string for one-time products;
 * describe is empty for subscriptions and holds the product description otherwise.
 */
data class Product(
    var id: String,
    var type: String,
    var token: String,
    var price: String,
    var priceAmountMicros: Long,
    var priceCurrencyCode: String,
    var cycleUnit: CycleUnit = CycleUnit.DAY,
    var cycleCount: Int = 1,
    var describe: String,
    var offer: Offer? = null
) : Serializable {

    companion object {

        fun build(
            id: String,
            type: String,
            token: String,
            basicPhase: ProductDetails.PricingPhase,
            offer: Offer?
        ): Product = with(basicPhase) {
            // For example, a billingPeriod of "P1M" yields a cycleUnit of MONTH and a cycleCount
            // of 1, while describe is left empty.
            Product(
                id,
                type,
                token,
                formattedPrice,
                priceAmountMicros,
                priceCurrencyCode,
                toCycleUnit(billingPeriod.last().toString()),
                periodToDays(billingPeriod),
                "",
                offer = offer
            )
        }

        /**
         * Used for one-time purchases: cycleUnit and cycleCount keep their defaults of DAY and 1,
         * and offer stays null.
         */
        fun build(
            id: String,
            type: String,
            token: String,
            price: String,
            priceAmountMicros: Long,
            priceCurrencyCode: String,
            describe: String
        ): Product = Product(
            id,
            type,
            token,
            price,
            priceAmountMicros,
            priceCurrencyCode,
            describe = describe
        )
    }

    /**
     * 是否有免费券
     */
    fun hasFreeTrialPeriod() = offer?.priceAmountMicros == 0L
}

/**
 * Counts an ISO 8601 billing period (e.g. "P1Y2M") in its smallest non-zero unit,
 * falling back to 1 when the period is zero or cannot be parsed.
 */
internal fun periodToDays(period: String): Int {
    try {
        val afterP = period.split("P")[1]
        // Each missing unit is padded with a zero count (for example "0Y") so the split always
        // yields the count before the letter and the remainder after it.
        val years = (if (!afterP.contains("Y")) "0Y$afterP" else afterP).split("Y")
        val yearCount = years[0].toInt()
        val afterY = years[1]
        val months = (if (!afterY.contains("M")) "0M$afterY" else afterY).split("M")
        val monthCount = months[0].toInt()
        val afterM = months[1]
        val weeks = (if (!afterM.contains("W")) "0W$afterM" else afterM).split("W")
        val weekCount = weeks[0].toInt()
        val afterW = weeks[1]
        val dayCount = (if (!afterW.contains("D")) "0D$afterW" else afterW).split("D")[0].toInt()
        // Trace for "P1Y2M": afterP is "1Y2M", years 1, months 2, afterM is empty and is padded to
        // zero weeks and zero days, so the month branch returns 2 + 1 * 12 = 14.
        if (dayCount != 0) {
            return dayCount + weekCount * 7 + monthCount * 30 + yearCount * 365
        }
        if (weekCount != 0) {
            return weekCount + monthCount * 4 + yearCount * 52
        }
        if (monthCount != 0) {
            return monthCount + yearCount * 12
        }
        if (yearCount != 0) {
            return yearCount
        }
    } catch (e: Throwable) {
        // A period without "P", or with a non-numeric count, throws here and falls through to the
        // default of 1.
        e.printStackTrace()
    }
    return 1
}

/**
 * Any other letter, including an empty string, maps to YEAR.
 */
internal fun toCycleUnit(unit: String): CycleUnit = when (unit) {
    "D" -> CycleUnit.DAY
    "M" -> CycleUnit.MONTH
    "W" -> CycleUnit.WEEK
    else -> CycleUnit.YEAR
}

fun ProductDetails.toProduct(): Product? {
    // Only the first subscription offer is used; a subscription with no offers or no pricing
    // phases yields null.
    if (productType == "subs") {
        val details = subscriptionOfferDetails?.firstOrNull() ?: return null
        val phases = details.pricingPhases.pricingPhaseList
        // the last phase is the regular price, the first one an introductory offer
        val basicPhase = phases.lastOrNull() ?: return null
        val offerPhase = phases.firstOrNull() ?: return null
        // A single phase means there is no introductory price, so no Offer is attached.
        val offer = if (phases.size != 1) Offer.build(offerPhase) else null
        return Product.build(productId, productType, details.offerToken, basicPhase, offer)
    }
    // One-time products have no offer token, so the token is stored as an empty string.
    val details = oneTimePurchaseOfferDetails ?: return null
    return Product.build(
        productId,
        productType,
        "",
        details.formattedPrice,
        details.priceAmountMicros,
        details.priceCurrencyCode,
        description
    )
}

/**
 * A zero price marks a free trial; any other amount, including a negative one, counts as an offer.
 */
internal fun offerType(priceAmountMicros: Long): String =
    if (priceAmountMicros == 0L) "freeTrial" else "offer"
