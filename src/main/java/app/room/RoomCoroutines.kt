package app.room

import androidx.room.RoomDatabase
import androidx.room.i_2
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

class RoomCoroutines {
    companion object {

        @JvmStatic
        public suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            callable: Callable<R>
        ): R {
            // When the database reports both of these conditions, the callable runs directly on
            // the caller with no dispatcher switch or suspension.
            if (db.x() && db.r()) {
                return callable.call()
            }
            // Use the transaction dispatcher if we are on a transaction coroutine, otherwise
            // pick one of the database's dispatchers depending on the requested mode.
            val context = coroutineContext[RoomTransactionElement.Key]?.transactionDispatcher
                ?: if (inTransaction) {
                    i_2.b(db)
                } else {
                    i_2.a(db)
                }
            // Only the dispatcher switches here; the callable itself is blocking and runs to
            // completion on that dispatcher.
            return withContext(context) {
                return@withContext callable.call()
            }
        }
    }
}
