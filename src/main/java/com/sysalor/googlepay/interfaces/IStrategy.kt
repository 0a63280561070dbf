/*
 * Lets the billing code ask the app which products exist and how each product id is treated.
 * products() may return null, so callers check for null before iterating.
 */
package com.sysalor.googlepay.interfaces

/**
 * The app's product catalogue and how each product counts.
 */
interface IStrategy {
    /** key -> (product id, "subs" or "inapp") */
    fun products(): Map<String, Pair<String, String>>?

    fun isForeverProduct(productId: String): Boolean

    fun isNonConsumableProduct(productId: String): Boolean

    fun isNonConsumableVipProduct(productId: String): Boolean

    fun isConsumableProduct(productId: String): Boolean

    fun isSvipProduct(productId: String): Boolean

    fun isOldInAppSku(productId: String): Boolean
}
