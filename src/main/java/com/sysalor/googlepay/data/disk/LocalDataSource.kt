/*
 * Keeps a local cache of subscription status records through the DAO, shared as one instance.
 * Every write clears the table first, so the cache holds only what the latest write supplied and
 * reads return exactly that.
 */
package com.sysalor.googlepay.data.disk

import com.sysalor.googlepay.data.SubscriptionStatus
import com.sysalor.googlepay.data.disk.db.SubscriptionStatusDao

class LocalDataSource private constructor(private val subscriptionStatusDao: SubscriptionStatusDao) {
    /**
     * 获取本地缓存的订阅信息
     */
    fun getSubscriptions(): List<SubscriptionStatus> {
        return subscriptionStatusDao.getAll()
    }

    /**
     * 插入一条订阅信息
     */
    suspend fun insertSubscription(status: SubscriptionStatus) {
        // Clearing before inserting leaves just this record cached, even when its key differs from
        // the old rows.
        subscriptionStatusDao.deleteAll()
        subscriptionStatusDao.insert(status)
    }

    /**
     * 更新缓存数据
     */
    suspend fun updateSubscriptions(subscriptions: List<SubscriptionStatus>) {
        // An empty list leaves the cache empty.
        subscriptionStatusDao.deleteAll()
        subscriptionStatusDao.insertAll(subscriptions)
    }

    companion object {
        @Volatile
        private var instance: LocalDataSource? = null

        fun getInstance(subscriptionStatusDao: SubscriptionStatusDao): LocalDataSource {
            // Once an instance exists, the DAO passed in later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: LocalDataSource(subscriptionStatusDao).also { instance = it }
            }
        }
    }
}
