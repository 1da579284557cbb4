package app.rewards.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on action_id allows one row per action, which n_days_plan.day_action relies on.
 */
@Entity(
    tableName = "rewarded_action",
    indices = [Index("action_id", unique = true)]
)
class RewardedAction {
    @PrimaryKey
    var id: Int = 0

    @ColumnInfo("action_id")
    var actionId: Int = 0

    /**
     * Это цена поощрения, которое получает пользователь после выполнения действия
     * для конкретного значения поля [actionId]
     */
    @ColumnInfo(name = "price", defaultValue = "0")
    var price: Int = 0

    /**
     * Когда false, то действие может быть выполнено, но необязательно.
     * Когда true, то действие ДОЛЖНО быть выполнено.
     */
    @ColumnInfo(name = "mandatory", defaultValue = "0")
    var mandatory: Boolean = false

    /**
     * Compares all four columns, so any new column must be added here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RewardedAction) return false

        if (id != other.id) return false
        if (actionId != other.actionId) return false
        if (price != other.price) return false
        if (mandatory != other.mandatory) return false

        return true
    }

    /**
     * For id=1, actionId=2, price=3 and mandatory=true, the result is ((1*31+2)*31+3)*31+1 =
     * 31807.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + actionId
        result = 31 * result + price
        result = 31 * result + if (mandatory) 1 else 0
        return result
    }

    override fun toString(): String {
        return "RewardedAction(id=$id, actionId=$actionId, price=$price, mandatory=$mandatory)"
    }
}
