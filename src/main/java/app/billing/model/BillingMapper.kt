/*
 * Converts Play Billing ProductDetails into this app's Product and Offer models, deriving cycle
 * unit and length from ISO 8601 billing period strings such as P1M.
 */
package app.billing.model

import android.util.Log
import com.android.billingclient.api.ProductDetails

fun toDays(period: String): Int = parsePeriodDays(period)

/**
 * Any unit other than D, W or M, including Y, maps to YEAR; callers pass the last character of the
 * period string.
 */
fun toBillingPeriod(unit: String): BillingPeriod = unitOf(unit)

fun offerType(priceMicros: Long): String = offerTypeOf(priceMicros)

// Reads an ISO 8601 period such as "P1Y2M" and returns its length counted in the
// smallest unit that is not zero; falls back to 1 when nothing can be read.
private fun parsePeriodDays(period: String): Int {
    try {
        // Input without a P, such as an empty string, leaves no index 1 and throws; the catch
        // below then leads to the return of 1.
        val rest = period.split("P")[1]
        // Prefixing 0Y (and 0M, 0W, 0D below) when a unit is absent keeps every split two-sided,
        // so index 1 always exists.
        val yearParts = (if (!rest.contains("Y")) "0Y$rest" else rest).split("Y")
        Log.e("qzt y", yearParts.toString())
        val years = yearParts[0].toInt()
        Log.e("qzt year", years.toString())
        val afterYears = yearParts[1]
        val monthParts = (if (!afterYears.contains("M")) "0M$afterYears" else afterYears).split("M")
        Log.e("qzt m", monthParts.toString())
        val months = monthParts[0].toInt()
        Log.e("qzt month", months.toString())
        val afterMonths = monthParts[1]
        val weekParts = (if (!afterMonths.contains("W")) "0W$afterMonths" else afterMonths).split("W")
        Log.e("qzt w", weekParts.toString())
        val weeks = weekParts[0].toInt()
        Log.e("qzt week", weeks.toString())
        val afterWeeks = weekParts[1]
        val dayParts = (if (!afterWeeks.contains("D")) "0D$afterWeeks" else afterWeeks).split("D")
        Log.e("qzt d", dayParts.toString())
        val days = dayParts[0].toInt()
        Log.e("qzt day", days.toString())
        // Worked numbers: P3D gives 3, P1W gives 1, P1Y2M gives 2 + 12 = 14, and P1M gives 1.
        if (days != 0) {
            return days + weeks * 7 + months * 30 + years * 365
        }
        if (weeks != 0) {
            return weeks + months * 4 + years * 52
        }
        if (months != 0) {
            return months + years * 12
        }
        if (years != 0) {
            return years
        }
    } catch (e: Throwable) {
        Log.e("qzt error", e.message.toString())
    }
    return 1
}

private fun unitOf(unit: String): BillingPeriod = when (unit) {
    "D" -> BillingPeriod.DAY
    "W" -> BillingPeriod.WEEK
    "M" -> BillingPeriod.MONTH
    else -> BillingPeriod.YEAR
}

fun ProductDetails.toProduct(): Product? {
    val isSub = productType == "subs"
    return if (isSub) {
        // Only the first offer is used. Its last pricing phase is the base price, and its first
        // phase becomes the Offer when there are several. For example, a free week followed by a
        // monthly base price gives an Offer of type freeTrial, WEEK, 1 and a Product at the
        // monthly price with MONTH, 1.
        val details = subscriptionOfferDetails?.firstOrNull() ?: return null
        val phases = details.pricingPhases.pricingPhaseList
        val basicPhase = phases.lastOrNull() ?: return null
        val offerPhase = phases.firstOrNull() ?: return null
        val offer = if (phases.size != 1) Offer.create(offerPhase) else null
        Product.create(
            productId,
            productType,
            details.offerToken,
            basicPhase,
            offer
        )
    } else {
        // One-time products get an empty token and keep the default DAY cycle of length 1.
        val details = oneTimePurchaseOfferDetails ?: return null
        Product.createSimple(
            productId,
            productType,
            "",
            details.formattedPrice,
            details.priceAmountMicros,
            details.priceCurrencyCode,
            description
        )
    }
}

private fun offerTypeOf(priceMicros: Long): String = if (priceMicros == 0L) "freeTrial" else "offer"
