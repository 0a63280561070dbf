/*
 * Passes a list of subscription records to ServerFunctions and returns its reply unchanged, held
 * as a single shared instance.
 */
package com.sysalor.googlepay.data.net

import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.net.server.ServerFunctions

class RemoteDataSource private constructor(private val serverFunctions: ServerFunctions) {

    suspend fun fetchSubscriptionStatus(list: List<SubscriptionStatus>): List<SubscriptionStatus> {
        return serverFunctions.fetchSubscriptionStatus(list)
    }

    companion object {
        @Volatile
        private var instance: RemoteDataSource? = null

        /**
         * The parameter is a ServerFunctions despite its name; once an instance exists, later
         * arguments are ignored.
         */
        fun getInstance(subscriptionStatusDao: ServerFunctions): RemoteDataSource {
            return instance ?: synchronized(this) {
                instance ?: RemoteDataSource(subscriptionStatusDao).also { instance = it }
            }
        }
    }
}
