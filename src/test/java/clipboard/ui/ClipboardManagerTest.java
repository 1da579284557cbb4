package clipboard.ui;

import static org.junit.Assert.assertEquals;

import androidx.paging.DataSource;
import androidx.room.paging.LimitOffsetDataSource;

import com.beltarix.pro.Application;
import com.beltarix.pro.data.dao.ClipboardItemDao;
import com.beltarix.pro.domain.ClipboardItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The clipboard manager: a copied clip is recorded in the clipboard history (as the info
 * notification service does), the screen's search finds it, and deleting it removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerTest {

    @Test
    public void copiedClipIsFoundBySearchAndGoneAfterDelete() throws Exception {
        ClipboardItemDao history = Application.getInstance().getClipboardHistory();

        List<ClipboardItemEntity> found = offMainThread(() -> {
            history.add(new ClipboardItemEntity("meet at 5 pm", new Date(1000)));
            history.add(new ClipboardItemEntity("shopping list", new Date(2000)));
            return load(history.search("%meet%"));
        });
        assertEquals(1, found.size());
        assertEquals("meet at 5 pm", found.get(0).getText());
        assertEquals(new Date(1000), found.get(0).getDate());

        List<ClipboardItemEntity> left = offMainThread(() -> {
            history.delete(found.get(0));
            return load(history.getAll());
        });
        assertEquals(1, left.size());
        assertEquals("shopping list", left.get(0).getText());
    }

    private static List<ClipboardItemEntity> load(DataSource.Factory<Integer, ClipboardItemEntity> factory) {
        return ((LimitOffsetDataSource<ClipboardItemEntity>) factory.create()).loadRange(0, 100);
    }

    // Room refuses queries on the main thread.
    private static <T> T offMainThread(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(30, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
