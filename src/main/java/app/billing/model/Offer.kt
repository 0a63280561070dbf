/*
 * A serializable value holding one discounted or free pricing phase of a subscription, built by
 * create from a Play Billing pricing phase and compared field by field.
 */
package app.billing.model

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

class Offer(
    private var type: String,
    private var price: String,
    private var priceAmountMicros: Long,
    private var priceCurrencyCode: String,
    private var cycleUnit: BillingPeriod,
    private var cycleCount: Int,
    private var describe: String

) : Serializable {

    /**
     * Equality covers all seven fields, so two offers that differ only in describe are unequal;
     * hashCode mixes the same fields, so equal offers hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Offer) return false

        if (type != other.type) return false
        if (price != other.price) return false
        if (priceAmountMicros != other.priceAmountMicros) return false
        if (priceCurrencyCode != other.priceCurrencyCode) return false
        if (cycleUnit != other.cycleUnit) return false
        if (cycleCount != other.cycleCount) return false
        if (describe != other.describe) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + priceAmountMicros.hashCode()
        result = 31 * result + priceCurrencyCode.hashCode()
        result = 31 * result + cycleUnit.hashCode()
        result = 31 * result + cycleCount
        result = 31 * result + describe.hashCode()
        return result
    }

    override fun toString(): String {
        return "Offer(type=$type, price=$price, priceAmountMicros=$priceAmountMicros, priceCurrencyCode=$priceCurrencyCode, cycleUnit=$cycleUnit, cycleCount=$cycleCount, describe=$describe)"
    }

    companion object {
        const val OFFER_TYPE_OFFER = "offer"
        /**
         * These match the strings offerType returns: a phase priced at 0 micros is freeTrial, and
         * anything else is offer.
         */
        const val OFFER_TYPE_FREE_TRIAL = "freeTrial"

        fun create(offerPhase: ProductDetails.PricingPhase): Offer {
            return Offer(
                type = offerType(offerPhase.priceAmountMicros),
                price = offerPhase.formattedPrice,
                priceAmountMicros = offerPhase.priceAmountMicros,
                priceCurrencyCode = offerPhase.priceCurrencyCode,
                cycleUnit = toBillingPeriod(offerPhase.billingPeriod.last().toString()),
                cycleCount = toDays(offerPhase.billingPeriod),
                describe = ""
            )
        }
    }
}
