/*
 * Carries a transaction's dispatcher in a coroutine context, keyed by its companion so lookups by
 * RoomTransactionElement.Key find it.
 */
package app.room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class RoomTransactionElement(
    val transactionDispatcher: ContinuationInterceptor
) : CoroutineContext.Element {

    public companion object Key : CoroutineContext.Key<RoomTransactionElement>

    override val key: CoroutineContext.Key<RoomTransactionElement>
        get() = RoomTransactionElement
}
