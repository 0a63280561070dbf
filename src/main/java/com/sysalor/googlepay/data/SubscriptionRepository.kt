/*
 * Singleton that refreshes subscription status in the background and exposes the result as
 * LiveData. fetchSubscriptionStatus reads the cached subscriptions from the local source and hands
 * them to the remote source. Any non-empty answer is posted to the shared LiveData.
 */
package com.sysalor.googlepay.data

import androidx.lifecycle.MutableLiveData
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.disk.LocalDataSource
import com.sysalor.googlepay.data.disk.db.SubscriptionDatabase
import com.sysalor.googlepay.data.net.RemoteDataSource
import com.sysalor.googlepay.data.net.server.ServerFunctions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscriptionRepository {

    private val subscriptionStatusLiveData = MutableLiveData<List<SubscriptionStatus>>()

    /**
     * Resolved on every call from GoogleBilling.context, so that context must be set before any
     * fetch runs.
     */
    private fun db(): SubscriptionDatabase {
        val context = GoogleBilling.context
        return SubscriptionDatabase.getInstance(context.applicationContext)
    }

    private fun getLocalDataSource(): LocalDataSource {
        return LocalDataSource.getInstance(db().subscriptionStatusDao())
    }

    private fun getRemoteDataSource(): RemoteDataSource {
        return RemoteDataSource.getInstance(ServerFunctions.getInstance())
    }

    fun fetchSubscriptionStatus() {
        // Runs on GlobalScope, so the work is tied to no lifecycle and keeps running until it
        // finishes.
        GlobalScope.launch {
            val localDataSource = getLocalDataSource()
            val subscriptions = localDataSource.getSubscriptions()
            val remoteDataSource = getRemoteDataSource()

            val subscriptionStatus =
                remoteDataSource.fetchSubscriptionStatus(subscriptions)
            // An empty result leaves the last posted value in place; postValue is needed because
            // this runs off the main thread.
            if (subscriptionStatus.isNotEmpty()) {
                subscriptionStatusLiveData.postValue(subscriptionStatus)
            }
        }
    }

    fun subscriptionStatusLiveData(): MutableLiveData<List<SubscriptionStatus>> {
        return subscriptionStatusLiveData
    }

    companion object {
        @Volatile
        private var instance: SubscriptionRepository? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from creating separate instances.
         */
        fun getInstance(): SubscriptionRepository =
            instance ?: synchronized(this) {
                instance ?: SubscriptionRepository().also { instance = it }
            }

    }
}
