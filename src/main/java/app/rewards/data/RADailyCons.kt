/*
 * Reads an id and the price column, exposed as coins.
 */
package app.rewards.data

import androidx.room.ColumnInfo

data class RADailyCons(
    val id: Int,
    @ColumnInfo(name = "price")
    val coins: Int
)
