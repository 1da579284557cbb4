/*
 * Declares the Room database over four entity tables, using Converters for column types, and hands
 * out one shared instance. The first getDatabase call builds it, seeding a new file from a bundled
 * asset, and later calls return the same object. Room implements the DAO and repository accessors.
 */
package com.beltarix.pro.nDaysPlan.dbModule

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import converters.Converters
import app.dayplan.AppRepository
import app.dayplan.DayListRepository
import app.dayplan.NDaysPlanDao
import app.dayplan.TotalInfoDao
import app.rewards.data.DayPlan
import app.rewards.data.RewardedAction
import app.rewards.data.TotalDaysState
import app.rewards.data.TotalInfo

@Database(entities = [TotalInfo::class, RewardedAction::class, TotalDaysState::class, DayPlan::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class NDaysPlanDB : RoomDatabase() {

    companion object {
        /**
         * Volatile, so a thread reading outside the lock sees an instance another thread has fully
         * published.
         */
        @Volatile
        private var  instance: NDaysPlanDB? = null

        fun getDatabase(context: Context): NDaysPlanDB {
            val tempInstance = instance
            if (tempInstance != null)
                return tempInstance

            // The second read inside the lock stops two threads that both saw null from each
            // building a database.
            synchronized(this) {
                val lockedInstance = instance
                if (lockedInstance != null)
                    return lockedInstance
                val roomDatabaseBuilder = Room.databaseBuilder(
                    context,
                    NDaysPlanDB::class.java, "n_days_plan"
                )
                // Room copies this asset only when no database file named "n_days_plan" exists
                // yet.
                roomDatabaseBuilder.createFromAsset("database/n_days_plan.db")
                val builder = roomDatabaseBuilder.build()
                instance = builder
                return builder
            }
        }
    }

    abstract fun totalInfoDao(): TotalInfoDao
    abstract fun nDaysPlanDao(): NDaysPlanDao
    abstract fun appRepository(): AppRepository
    abstract fun dayListRepository(): DayListRepository
}
