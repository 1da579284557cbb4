package app.dayplan;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.rewards.data.TotalDaysState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import datetime.DateTime;

@Dao
public interface NDaysPlanDao {

        @Query("SELECT id, monoton_inc_day_num, completed, open_date, close_date FROM total_days_state " +
                "WHERE monoton_inc_day_num = :num;")
        Object getDayByNumber(int num, Continuation<? super TotalDaysState> continuation);

       @Insert(onConflict = OnConflictStrategy.REPLACE)
       Object insertDay(TotalDaysState nTotalDaysState, Continuation<? super Unit> continuation);

       /**
        * Keyed by row id, whereas completeDay is keyed by day number.
        */
       @Query("UPDATE total_days_state SET open_date = :opDate WHERE id = :id")
       Object setOpenDate(DateTime opDate, int id,Continuation<? super Unit> continuation);

       /**
        * MAX over an empty table yields NULL, not 0.
        */
       @Query("SELECT max(tds.monoton_inc_day_num) FROM total_days_state tds ")
       Object getMaxDayNumber(Continuation<? super Integer> continuation);
    @Query("UPDATE total_days_state SET close_date = :closeDate WHERE id = :id")
    Object setCloseDate(DateTime closeDate, int id,Continuation<? super Unit> continuation);

    /**
     * Sets the close date and the completed flag in one statement.
     */
    @Query("UPDATE total_days_state SET close_date = :closeDate, completed = 1 WHERE monoton_inc_day_num = :dayNumber")
    Object completeDay(DateTime closeDate, int dayNumber, Continuation<? super Unit> continuation);

    @Query("SELECT count(*) FROM total_days_state tds WHERE tds.completed = 0")
    Object countIncompleteDays(Continuation<? super Integer> continuation);

    /**
     * Returns the row with the smallest day number. An empty table gives no row.
     */
    @Query("SELECT id, monoton_inc_day_num, completed, open_date, close_date FROM total_days_state WHERE monoton_inc_day_num = (SELECT MIN(tds.monoton_inc_day_num) FROM total_days_state tds);")
    Object getFirstDay(Continuation<? super TotalDaysState> continuation);

    /**
     * Clears the state of every day but keeps the rows and their numbers.
     */
    @Query("UPDATE total_days_state SET close_date = NULL, open_date = NULL, completed = 0;")
    Object resetAll(Continuation<? super Unit> continuation);
}
