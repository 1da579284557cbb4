/*
 * Keeps one row per day number in total_days_state. The unique index on monoton_inc_day_num lets
 * DayPlan use that column as its foreign-key parent.
 */
package app.rewards.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import datetime.DateTime

@Entity(
    tableName = "total_days_state",
    indices = [Index("monoton_inc_day_num", unique = true)]
)
data class TotalDaysState(
    @PrimaryKey
    val id: Int,
    @ColumnInfo("monoton_inc_day_num")
    val dayNumber: Int,
    @ColumnInfo("completed")
    val completed: Boolean,
    @ColumnInfo("open_date")
    val openDate: DateTime?,
    @ColumnInfo("close_date")
    val closeDate: DateTime?
)
