package app.dayplan;

import androidx.room.Dao;
import androidx.room.Query;

import app.rewards.data.TIDay;
import app.rewards.data.TIDayCoins;
import app.rewards.data.TIPremData;

import datetime.DateTime;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * total_info holds one row: the plan's current day, the coins and the premium state.
 */
@Dao
public interface TotalInfoDao {

    @Query("SELECT id, prem, prem_type, prem_duration, prem_start FROM total_info")
    Flow<TIPremData> getPremDataFlow();

    @Query("SELECT id, prem, prem_type, prem_duration, prem_start FROM total_info")
    Object getPremData(Continuation<? super TIPremData> continuation);

    @Query("UPDATE total_info SET prem = :active, prem_type = :type, prem_start = :start")
    Object updatePremData(boolean active, int type, DateTime start, Continuation<? super Unit> continuation);

    @Query("UPDATE total_info SET prem = :active, prem_type = :type")
    Object updatePremState(boolean active, int type, Continuation<? super Unit> continuation);

    @Query("SELECT id, current_day FROM total_info")
    Object getTIDay(Continuation<? super TIDay> continuation);

    @Query("UPDATE total_info SET current_day = :day")
    Object setCurrentDay(int day, Continuation<? super Unit> continuation);

    @Query("UPDATE total_info SET current_coins = current_coins + :coins")
    Object addReward(int coins, Continuation<? super Unit> continuation);

    @Query("SELECT id, current_day, current_coins, max_coins FROM total_info")
    Flow<TIDayCoins> observePlanData();

    @Query("SELECT id, current_day, current_coins, max_coins FROM total_info")
    Object getPlanData(Continuation<? super TIDayCoins> continuation);
}
