/*
 * Room fills each field from the query column whose alias is in its annotation, so queries must
 * use these exact aliases. The npd, ra and tds fields mirror DayPlan, RewardedAction and
 * TotalDaysState, with flags read as Int.
 */
package app.rewards.data

import androidx.room.ColumnInfo
import datetime.DateTime

data class CurrentDayPlan(
    @ColumnInfo("npdId")
    val npdId: Int,
    @ColumnInfo("npdDayNum")
    val npdDayNumber: Int,
    @ColumnInfo("npdDayAct")
    val npdDayAction: Int,
    @ColumnInfo("npdCompleted")
    val npdCompleted: Int,
    @ColumnInfo("npdComplDate")
    val npdCompletedDate: DateTime?,
    @ColumnInfo("raActId")
    val raActionId: Int,
    @ColumnInfo("raPrice")
    val raPrice: Int,
    @ColumnInfo("raMandatory")
    val raMandatory: Int,
    @ColumnInfo("tdsId")
    val tdsId: Int,
    @ColumnInfo("tdsCompleted")
    val tdsCompleted: Int,
    @ColumnInfo("tdsOpenDate")
    val tdsOpenDate: DateTime?,
    @ColumnInfo("tdsCloseDate")
    val tdsCloseDate: DateTime?
)
