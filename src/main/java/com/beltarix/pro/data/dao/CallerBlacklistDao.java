/*
 * Room DAO for the caller_blacklist table: inserts overwrite rows with the same key, reads come
 * back as LiveData, and deletes remove either one row or all rows.
 */
package com.beltarix.pro.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.beltarix.pro.domain.CallerBlacklistEntity;

import java.util.List;

@Dao
public interface CallerBlacklistDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCallersToBlacklist(CallerBlacklistEntity... blockedCaller);

    @Query("SELECT * FROM caller_blacklist ORDER BY caller_name, caller_number")
    LiveData<List<CallerBlacklistEntity>> loadAllBlockedCallers();

    /**
     * The argument is used as a raw LIKE pattern, so callers must add any % or _ wildcards
     * themselves.
     */
    @Query("SELECT * FROM caller_blacklist where caller_number LIKE :number order by caller_name")
    LiveData<List<CallerBlacklistEntity>> loadAllBlockedCallersByNumber(String number);

    @Delete
    void deleteBlockedCaller(CallerBlacklistEntity note);

    @Query("DELETE FROM caller_blacklist")
    void deleteAllBlockedCallers();
}
