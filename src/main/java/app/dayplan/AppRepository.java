package app.dayplan;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.rewards.data.RADailyCons;
import app.rewards.data.RewardedAction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface AppRepository {
    /**
     * REPLACE deletes a conflicting row and inserts this one, so this call also updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertNRewards(RewardedAction nRewardAction, Continuation<? super Unit> continuation);

    @Query("SELECT ra.id, ra.price FROM rewarded_action ra WHERE ra.action_id = :actionId")
    Object getRewardedAction(int actionId, Continuation<? super RADailyCons> continuation);

    /**
     * Same query as getRewardedAction, with action_id fixed to 6.
     */
    @Query("SELECT ra.id, ra.price " +
            "FROM rewarded_action ra " +
            "WHERE ra.action_id = 6")
    Object getRewardedActionSix(Continuation<? super RADailyCons> continuation);
}
