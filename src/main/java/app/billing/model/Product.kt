/*
 * A serializable model of a purchasable product with its base price, billing cycle and optional
 * Offer. createSimple fills in one-time products and leaves the cycle at the DAY, 1 defaults,
 * while create reads a subscription's base pricing phase. Equality and hashing span every field,
 * including the nested offer.
 */
package app.billing.model

import com.android.billingclient.api.ProductDetails
import java.io.Serializable

class Product(
    private var id: String,
    private var type: String,
    private var token: String,
    var price: String,
    private var priceAmountMicros: Long,
    private var priceCurrencyCode: String,
    private var cycleUnit: BillingPeriod = BillingPeriod.DAY,
    private var cycleCount: Int = 1,
    private var describe: String,
    private var offer: Offer? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Product) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (token != other.token) return false
        if (price != other.price) return false
        if (priceAmountMicros != other.priceAmountMicros) return false
        if (priceCurrencyCode != other.priceCurrencyCode) return false
        if (cycleUnit != other.cycleUnit) return false
        if (cycleCount != other.cycleCount) return false
        if (describe != other.describe) return false
        // Delegates to Offer.equals, so two products holding equal but distinct Offer instances
        // compare equal, and two null offers also match.
        if (offer != other.offer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + priceAmountMicros.hashCode()
        result = 31 * result + priceCurrencyCode.hashCode()
        result = 31 * result + cycleUnit.hashCode()
        result = 31 * result + cycleCount
        result = 31 * result + describe.hashCode()
        // A null offer contributes 0, which keeps hashCode defined for one-time products.
        result = 31 * result + (offer?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Product(id=$id, type=$type, token=$token, price=$price, priceAmountMicros=$priceAmountMicros, priceCurrencyCode=$priceCurrencyCode, cycleUnit=$cycleUnit, cycleCount=$cycleCount, describe=$describe, offer=$offer)"
    }

    companion object {
        fun createSimple(
            id: String,
            type: String,
            token: String,
            price: String,
            priceMicro: Long,
            priceCurrencyCode: String,
            describe: String
        ): Product {
            return Product(
                id = id,
                type = type,
                token = token,
                price = price,
                priceAmountMicros = priceMicro,
                priceCurrencyCode = priceCurrencyCode,
                describe = describe
            )
        }

        fun create(
            id: String,
            type: String,
            token: String,
            basicPhase: ProductDetails.PricingPhase,
            offer: Offer?
        ): Product {
            // Positional arguments fill id through cycleCount in constructor order, describe is
            // named and set empty, and offer lands in the last slot. For example, a base phase of
            // P1Y gives YEAR and cycleCount 1, and P6M gives MONTH and 6.
            return Product(
                id,
                type,
                token,
                basicPhase.formattedPrice,
                basicPhase.priceAmountMicros,
                basicPhase.priceCurrencyCode,
                toBillingPeriod(basicPhase.billingPeriod.last().toString()),
                toDays(basicPhase.billingPeriod),
                describe = "",
                offer
            )
        }
    }
}
