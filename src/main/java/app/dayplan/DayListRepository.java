package app.dayplan;

import androidx.room.Dao;
import androidx.room.Query;

import app.rewards.data.CurrentDayPlan;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface DayListRepository {
        /**
         * Inner joins drop plan rows with no matching rewarded action or day state. The aliases
         * are the column names Room maps onto CurrentDayPlan.
         */
        @Query("SELECT ndp.id AS npdId, ndp.day_number AS npdDayNum, ndp.day_action AS npdDayAct, "+
                " ndp.completed AS npdCompleted, ndp.compl_date AS npdComplDate," +
                " ra.action_id AS raActId, "+
                " ra.price AS raPrice, ra.mandatory AS raMandatory," +
                " tds.id AS tdsId, "+
                " tds.completed AS tdsCompleted, tds.open_date AS tdsOpenDate, tds.close_date AS tdsCloseDate" +
                "\nFROM n_days_plan ndp \n" +
                "\tINNER JOIN rewarded_action ra ON ( ra.action_id = ndp.day_action  )  \n" +
                "\tINNER JOIN total_days_state tds ON ( tds.monoton_inc_day_num = ndp.day_number  ) \n" +
                "WHERE ndp.day_number = :dayNumber ")
        Object getDayItems(int dayNumber, Continuation<? super List<CurrentDayPlan>> continuation);


        @Query("SELECT ndp.completed FROM n_days_plan ndp " +
                "WHERE day_number = :dnNumber AND day_action = :actionNumber")
        Object isDayActionCompleted(int dnNumber, int actionNumber, Continuation<? super Boolean> continuation);

        /**
         * Sets only the flag and leaves compl_date as it was.
         */
        @Query("UPDATE n_days_plan SET completed = 1 WHERE day_number = :dayNumber AND day_action = :actionId")
        Object markDayActionCompleted(int dayNumber, int actionId, Continuation<? super Unit> continuation);
        /**
         * Uses the same joins as getDayItems, so a day with no joined rows also counts zero.
         */
        @Query("SELECT count(*) \n" +
                "FROM n_days_plan ndp \n" +
                "\tINNER JOIN rewarded_action ra ON ( ra.action_id = ndp.day_action  )  \n" +
                "\tINNER JOIN total_days_state tds ON ( tds.monoton_inc_day_num = ndp.day_number  )  \n" +
                "WHERE ndp.day_number = :dayNumber AND\n" +
                "\tndp.completed = 0 AND\n" +
                "\tra.mandatory = 1")
        Object countPendingMandatoryActions(int dayNumber, Continuation<? super Integer> continuation);


        /**
         * No WHERE clause, so this clears every day, not just one.
         */
        @Query("UPDATE n_days_plan SET completed = 0, compl_date = NULL;")
        Object resetAllCompleted(Continuation<? super Unit> continuation);
}
