/*
 * Room access to the subscription_status_cache table: read every row, insert one or many, or
 * delete all.
 */
package com.sysalor.googlepay.data.disk.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sysalor.googlepay.data.SubscriptionStatus

/**
 * 订阅降级状态缓存
 */
@Dao
interface SubscriptionStatusDao {

    @Query("SELECT * FROM subscription_status_cache")
    fun getAll(): List<SubscriptionStatus>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(subscriptionStatus: SubscriptionStatus)

    @Query("DELETE FROM subscription_status_cache")
    suspend fun deleteAll()

    /**
     * With Room's default conflict strategy, a duplicate key makes this insert fail, which is why
     * callers clear the table first.
     */
    @Insert
    suspend fun insertAll(subscriptions: List<SubscriptionStatus>)
}
