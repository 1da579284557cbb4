/*
 * Passes blacklist inserts and deletes straight to a repository and exposes the stored callers as
 * one LiveData list. That list is taken from the repository once, in the constructor. Observers
 * pick up writes through that stream, not through return values, since each write method returns
 * nothing.
 */
package com.beltarix.pro.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.beltarix.pro.data.CallerBlacklistRepository;
import com.beltarix.pro.domain.CallerBlacklistEntity;

import java.util.List;

public class CallerBlacklistViewModel extends AndroidViewModel {
    private CallerBlacklistRepository repository;
    private LiveData<List<CallerBlacklistEntity>> allNotes;

    public CallerBlacklistViewModel(@NonNull Application application) {
        super(application);
        repository = new CallerBlacklistRepository(application);
        // Fetched once; getAllNotes hands back this same instance on every call, including after
        // configuration changes.
        allNotes = repository.getAllCallersInBlacklist();
    }

    public void insert(CallerBlacklistEntity blockedCallers) {
        repository.insert(blockedCallers);
    }

    public void insertAll(List<CallerBlacklistEntity> blockedCallers) {
        repository.insertAll(blockedCallers);
    }

    public void deleteAllCallersFromBlacklist() {
        repository.deleteAllCallersFromBlacklist();
    }

    public void deleteBlockedCaller(CallerBlacklistEntity callerBlacklistEntity) {
        repository.deleteBlockedCaller(callerBlacklistEntity);
    }
    public LiveData<List<CallerBlacklistEntity>> getAllNotes() {
        return allNotes;
    }
}
