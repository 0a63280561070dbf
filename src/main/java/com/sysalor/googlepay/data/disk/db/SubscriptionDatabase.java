/*
 * A Room database for the single SubscriptionStatus entity, reached through getInstance.
 * getInstance builds it once per process with double-checked locking over a volatile field, so
 * later calls from any thread get the same instance.
 */
package com.sysalor.googlepay.data.disk.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.sysalor.googlepay.data.SubscriptionStatus;

/**
 * The local cache of verified subscriptions.
 */
@Database(entities = {SubscriptionStatus.class}, version = 1, exportSchema = false)
public abstract class SubscriptionDatabase extends RoomDatabase {
    private static volatile SubscriptionDatabase instance;

    public abstract SubscriptionStatusDao subscriptionStatusDao();

    public static SubscriptionDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscriptionDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the single instance never holds an
                    // Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            SubscriptionDatabase.class, "subscription_status.db").build();
                }
            }
        }
        return instance;
    }
}
