/*
 * Keeps the caller blacklist behind one DAO: the constructor looks up the database and, when it
 * exists, takes the DAO and a sorted LiveData list from it. Reads return that one LiveData, which
 * Room refreshes after table changes. Every write is queued on a shared background executor, so
 * callers never block on the database.
 */
package com.beltarix.pro.data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.beltarix.pro.data.dao.CallerBlacklistDao;
import com.beltarix.pro.data.dao.ClipboardMessageDatabase;
import com.beltarix.pro.domain.CallerBlacklistEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallerBlacklistRepository {

    private Application application;
    private LiveData<List<CallerBlacklistEntity>> allCallersInBlacklist;
    private CallerBlacklistDao blacklistDao;
    /**
     * Static, so all repository instances queue onto the same worker thread and writes from any of
     * them stay ordered.
     */
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    public CallerBlacklistRepository(Application application) {
        this.application = application;
        init();
    }

    /**
     * If getInstance returns null, the DAO and the LiveData stay null and getAllCallersInBlacklist
     * returns null.
     */
    private void init() {
        ClipboardMessageDatabase db = ClipboardMessageDatabase.getInstance(application);
        if (db != null) {
            blacklistDao = db.callerBlacklistDao();
            allCallersInBlacklist = blacklistDao.loadAllBlockedCallers();
        }
    }

    public void insert(CallerBlacklistEntity note) {
        // All calls share one single-thread executor, so writes run in the order they were
        // submitted.
        writeExecutor.execute(() -> {
            // A null entity is dropped without any call to the DAO.
            if(note != null) {
                blacklistDao.addCallersToBlacklist(note);
            }
        });
    }

    public void insertAll(List<CallerBlacklistEntity> notes) {
        writeExecutor.execute(() -> {
            // Null or empty input is skipped; otherwise the list becomes one varargs array, so the
            // DAO stores it in a single transaction.
            if(notes != null && !notes.isEmpty()){
                blacklistDao.addCallersToBlacklist(notes.toArray(new CallerBlacklistEntity[0]));
            }
        });
    }

    public void deleteAllCallersFromBlacklist(){
        writeExecutor.execute(() -> {
            blacklistDao.deleteAllBlockedCallers();
        });
    }

    public void deleteBlockedCaller(CallerBlacklistEntity note) {
        writeExecutor.execute(() -> {
            blacklistDao.deleteBlockedCaller(note);
        });
    }

    public LiveData<List<CallerBlacklistEntity>> getAllCallersInBlacklist() {
        return allCallersInBlacklist;
    }
}
