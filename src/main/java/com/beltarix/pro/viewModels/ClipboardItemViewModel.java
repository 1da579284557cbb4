/*
 * Serves clipboard history as a paged list that follows a text filter, and runs writes off the
 * main thread. initAllTeams must run first: it stores the DAO and builds clipboardItemAllList,
 * which is null until then. Each filter value set on filterTextAll swaps in a new paged list,
 * either every item or a match on the message. Insert and delete each use their own single-thread
 * executor; the deletes then refresh the clipboard count in the service.
 */
package com.beltarix.pro.ViewModels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.beltarix.pro.data.dao.ClipboardItemDao;
import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ClipboardItemViewModel extends ViewModel {
    private ClipboardItemDao clipboardItemDao;
    public MutableLiveData<String> filterTextAll;
    public LiveData<PagedList<ClipboardItemEntity>> clipboardItemAllList;
    public static final int PAGE_SIZE = 15;

    public ClipboardItemViewModel() {
        // No initial value, so the switchMap in initAllTeams yields nothing until a filter is set,
        // even null.
        filterTextAll = new MutableLiveData<>();
    }

    public void initAllTeams(ClipboardItemDao clipboardItemDao) {
        this.clipboardItemDao = clipboardItemDao;
        // Pages hold 15 items, and the first load is hinted at 100 items, about seven pages.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(100)
                .build();

        clipboardItemAllList = Transformations.switchMap(filterTextAll,
                (filter) -> {
                    // null, "" and "%%" all load every item; any other string goes to the message
                    // query unchanged.
                    if (filter == null || filter.equals("") || filter.equals("%%"))
                        return new LivePagedListBuilder<>(clipboardItemDao.loadAllClipboardItem(), config).build();
                    else
                        return new LivePagedListBuilder<>(clipboardItemDao.loadAllClipboardItemByMessage(filter), config).build();
                });
    }

    public void insertClipboardItem(ClipboardItemEntity clipboardItemEntity) {
        ScheduledExecutorService executor = Executors
                .newSingleThreadScheduledExecutor();
        executor.execute(() -> clipboardItemDao.addCustomClipboardItem(clipboardItemEntity));
        // shutdown lets the already submitted task run to completion, then the thread ends; it
        // does not cancel the write.
        executor.shutdown();
    }

    public void deleteClipboardItem(ClipboardItemEntity clipboardItemEntity, Context context) {
        ScheduledExecutorService executor = Executors
                .newSingleThreadScheduledExecutor();
        executor.execute(() -> {
            clipboardItemDao.deleteClipboardItem(clipboardItemEntity);
            // Runs after the delete on the same thread, so the refreshed count already reflects
            // the removal.
            Utils.refreshCntClipboardHistoryInService(context);
        });
        executor.shutdown();
    }

    public void deleteAllClipboardItem(Context context) {
        ScheduledExecutorService executor = Executors
                .newSingleThreadScheduledExecutor();
        executor.execute(() -> {
            clipboardItemDao.deleteAllClipboardItem();
            Utils.refreshCntClipboardHistoryInService(context);
        });
        executor.shutdown();
    }
}
