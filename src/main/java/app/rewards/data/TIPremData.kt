/*
 * Carries id and the four prem columns of TotalInfo, naming prem_type premiumState. The start time
 * may be null.
 */
package app.rewards.data

import androidx.room.ColumnInfo
import datetime.DateTime

data class TIPremData(
    val id: Int,
    @ColumnInfo(name = "prem")
    val isPremiumActive: Boolean,
    @ColumnInfo(name = "prem_type")
    val premiumState: Int,
    @ColumnInfo(name = "prem_duration")
    val premiumDuration: Int,
    @ColumnInfo(name = "prem_start")
    val premiumStartTime: DateTime?
)
