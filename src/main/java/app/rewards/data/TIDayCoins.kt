/*
 * Carries id plus the day and coin columns that TotalInfo also maps.
 */
package app.rewards.data

import androidx.room.ColumnInfo

data class TIDayCoins(
    val id: Int,
    @ColumnInfo(name = "current_day")
    val currentDay: Int,
    @ColumnInfo(name = "current_coins")
    val currentCoins: Int,
    @ColumnInfo(name = "max_coins")
    val maxCoins: Int
)
