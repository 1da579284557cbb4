/*
 * Holds premium settings and the current day and coin counters in the total_info table. All fields
 * are mutable with defaults, so Room can build an instance with the empty constructor and then set
 * each column. equals, hashCode and toString cover all eight fields, so two instances read from
 * the same row compare equal and hash alike.
 */
package app.rewards.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import datetime.DateTime

@Entity(tableName = "total_info")
class TotalInfo {
    /**
     * Set by hand rather than generated.
     */
    @PrimaryKey
    var id: Int = 0

    @ColumnInfo(name = "prem")
    var premiumActive: Boolean = false

    @ColumnInfo(name = "prem_type")
    var premiumType: Int = 0

    @ColumnInfo(name = "prem_duration")
    var premiumDuration: Int = 0

    @ColumnInfo(name = "prem_start")
    var premiumStartTime: DateTime? = null

    @ColumnInfo(name = "current_day")
    var currentDay: Int = 0

    @ColumnInfo(name = "current_coins")
    var currentCoins: Int = 0

    @ColumnInfo(name = "max_coins")
    var maxCoins: Int = 0

    /**
     * Checks identity first, then all eight fields. The nullable premiumStartTime goes through its
     * own equals, so two null starts match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TotalInfo) return false

        if (id != other.id) return false
        if (premiumActive != other.premiumActive) return false
        if (premiumType != other.premiumType) return false
        if (premiumDuration != other.premiumDuration) return false
        if (premiumStartTime != other.premiumStartTime) return false
        if (currentDay != other.currentDay) return false
        if (currentCoins != other.currentCoins) return false
        if (maxCoins != other.maxCoins) return false

        return true
    }

    /**
     * Folds the same eight fields with a multiplier of 31, counting a null start as 0 and the flag
     * as 1 or 0. This keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + if (premiumActive) 1 else 0
        result = 31 * result + premiumType
        result = 31 * result + premiumDuration
        result = 31 * result + (premiumStartTime?.hashCode() ?: 0)
        result = 31 * result + currentDay
        result = 31 * result + currentCoins
        result = 31 * result + maxCoins
        return result
    }

    /**
     * Lists every field in declaration order, and a null start time prints as null.
     */
    override fun toString(): String {
        return "TotalInfo(" +
                "id=$id, " +
                "premiumActive=$premiumActive, " +
                "premiumType=$premiumType, " +
                "premiumDuration=$premiumDuration, " +
                "premiumStartTime=$premiumStartTime, " +
                "currentDay=$currentDay, " +
                "currentCoins=$currentCoins, " +
                "maxCoins=$maxCoins" +
                ")"
    }
}
