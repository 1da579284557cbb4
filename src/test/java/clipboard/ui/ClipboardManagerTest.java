package clipboard.ui;

import static host.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.data.dao.ClipboardItemDao;
import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import host.Seed;

/**
 * The clipboard manager, opened by the clipboard notification's action: a clip in the history is
 * listed, an edited clip shows its new text and date, a deleted clip leaves the list and the
 * history, and a clip typed into the empty manager is stored and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerTest {

    @Test
    public void clipboardManagerListsEditsDeletesAndStoresClips() throws Exception {
        // The history as the info notification service records copied clips.
        ClipboardItemDao history = Application.getInstance().getClipboardHistory();
        offMainThread(() -> {
            history.deleteAll();
            history.add(new ClipboardItemEntity("meet at 5 pm", new Date(1577836800000L)));
            return null;
        });

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent("space.cleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE")).setup().get();
        RecyclerView list = main.findViewById(R.id.clipboard_message_results_view);
        EditText editor = main.findViewById(R.id.clipboard_message_text_edit);
        View editButton = main.findViewById(R.id.clipboard_message_edit_button);
        idleUntil(() -> rowText(list, R.id.item_title_text).equals("meet at 5 pm"));
        String oldDate = rowText(list, R.id.item_date_text);

        list.getChildAt(0).findViewById(R.id.item_click_view).performClick();
        editButton.performClick();
        editor.setText("meet at 6 pm");
        editButton.performClick();
        idleUntil(() -> rowText(list, R.id.item_title_text).equals("meet at 6 pm"));
        assertNotEquals(oldDate, rowText(list, R.id.item_date_text));
        assertEquals("meet at 6 pm", offMainThread(() -> history.getLastMessage().getText()));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at 6 pm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.getChildAt(0).findViewById(R.id.item_delete_icon).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0L, (long) offMainThread(history::getCountMessage));

        editButton.performClick();
        editor.setText("shopping list");
        editButton.performClick();
        idleUntil(() -> rowText(list, R.id.item_title_text).equals("shopping list"));
        assertEquals("shopping list", offMainThread(() -> history.getLastMessage().getText()));
    }

    private static String rowText(RecyclerView list, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    // The history is read and written on worker threads.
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
