/*
 * Units a billing cycle can be counted in, from day up to year.
 */
package app.billing.model

enum class BillingPeriod {
    DAY,
    WEEK,
    MONTH,
    YEAR
}
