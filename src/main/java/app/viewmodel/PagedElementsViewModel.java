/*
 * Exposes clipboard items as a paged list that is rebuilt whenever the search query changes, and
 * runs delete, clear and select on background threads. initRepository must be called before
 * pagedItems is observed, because it both stores the DAO and creates the switchMap from query to a
 * freshly built paged list. After a delete or clear, any running info notification is refreshed
 * with the given Context.
 */
package app.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.analytics.AppHelper;

import com.beltarix.pro.data.dao.ClipboardItemDao;
import com.beltarix.pro.domain.ClipboardItemEntity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class PagedElementsViewModel extends ViewModel {

    public MutableLiveData<String> query = new MutableLiveData<>();

    /**
     * Null until initRepository runs.
     */
    public LiveData<PagedList<ClipboardItemEntity>> pagedItems;

    private ClipboardItemDao repository;

    private void clearAll(Context context) {
        repository.deleteAll();
        AppHelper.refreshInfoNotificationIfRunning(context);
    }

    private void deleteItem(ClipboardItemEntity item, Context context) {
        repository.delete(item);
        AppHelper.refreshInfoNotificationIfRunning(context);
    }

    // An empty query or "%%" lists everything, anything else is searched for
    private static LiveData buildPagedList(
            ClipboardItemDao repository,
            PagedList.Config pagingConfig,
            String query) {

        if (query == null || query.equals("") || query.equals("%%")) {
            DataSource.Factory factory = repository.getAll();
            return new LivePagedListBuilder(factory, pagingConfig).build();
        } else {
            // The query string goes to search unchanged; any wildcard wrapping is left to the
            // caller.
            DataSource.Factory factory = repository.search(query);
            return new LivePagedListBuilder(factory, pagingConfig).build();
        }
    }

    private void selectItem(ClipboardItemEntity item) {
        repository.select(item);
    }

    public void clearAllAsync(Context context) {
        // Each call makes its own single-thread executor; shutdown lets the queued task finish and
        // then ends the thread, so nothing is kept between calls.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(
                () -> clearAll(context)
        );
        executor.shutdown();
    }

    public void deleteItemAsync(ClipboardItemEntity item, Context context) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(
                () -> deleteItem(item, context)
        );
        executor.shutdown();
    }

    public void initRepository(ClipboardItemDao repository) {
        this.repository = repository;

        // Loads about 100 rows first, then fetches further rows in pages of 15.
        PagedList.Config pagingConfig = new PagedList.Config.Builder()
                .setPageSize(15)
                .setInitialLoadSizeHint(100)
                .build();

        // switchMap drops the previous paged list each time query changes, so only the newest
        // search result is delivered.
        pagedItems = Transformations.switchMap(
                query,
                input -> buildPagedList(repository, pagingConfig, input)
        );
    }

    public void selectItemAsync(ClipboardItemEntity item) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(
                () -> selectItem(item)
        );
        executor.shutdown();
    }
}
