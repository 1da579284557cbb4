/*
 * Stores one planned action for a given day in the n_days_plan table. It links to a RewardedAction
 * through day_action and to a TotalDaysState through day_number.
 */
package app.rewards.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import datetime.DateTime

/**
 * Each day may hold several actions but each action only once, per the unique pair index. Deleting
 * or renumbering either parent cascades into these rows.
 */
@Entity(
    tableName = "n_days_plan",
    indices = [Index("day_number", "day_action", unique = true)],
    foreignKeys = [
        ForeignKey(
            entity = RewardedAction::class,
            parentColumns = ["action_id"],
            childColumns = ["day_action"],
            onUpdate = 5, // CASCADE
            onDelete = 5, // CASCADE
        ),
        ForeignKey(
            entity = TotalDaysState::class,
            parentColumns = ["monoton_inc_day_num"],
            childColumns = ["day_number"],
            onUpdate = 5, // CASCADE
            onDelete = 5 // CASCADE
        )
    ]
)
class DayPlan {
    @PrimaryKey
    var id: Int = 0

    @ColumnInfo(name = "day_number", defaultValue = "0")
    var dayNumber: Int = 0

    @ColumnInfo("day_action")
    var dayAction: Int = 0

    @ColumnInfo(name = "completed", defaultValue = "0")
    var completed: Boolean = false

    /**
     * No column default, so this is null until a date is written.
     */
    @ColumnInfo("compl_date")
    var completedDate: DateTime? = null
}
