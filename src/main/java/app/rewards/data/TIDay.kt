/*
 * Carries only id and current_day, the same column TotalInfo maps.
 */
package app.rewards.data

import androidx.room.ColumnInfo

data class TIDay(
    val id: Int,
    @ColumnInfo(name = "current_day")
    val currentDay: Int
)
