package app.cleanup;

import static host.Screens.idleUntil;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.completion.CompletionFragment;
import host.Seed;

/**
 * The messenger cleaners of All tools: each category shows the seeded files, and its review
 * deletes the checked files and keeps the one the user unchecked; Back from the completion screen
 * lists only the kept one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerCleanersTest {

    @Test
    public void whatsAppCleanerReviewDeletesTheCheckedFilesOnly() {
        Seed.app("com.whatsapp", "WhatsApp", "com.android.vending", 4096, false);
        File kept = Seed.file("WhatsApp/Media/WhatsApp Video/kept.mp4", 1000);
        File deleted = Seed.file("WhatsApp/Media/WhatsApp Video/Sent/sent.mp4", 2000);
        File note = Seed.file("WhatsApp/Media/WhatsApp Voice Notes/202401/note.opus", 300);

        ActivityMain main = openMessengerCleaner("WhatsApp cleaner");
        RecyclerView groups = main.findViewById(R.id.groupsRecyclerView);
        idleUntil(() -> "2 files".equals(text(row(groups, R.id.nameTextView, "Videos"), R.id.elementsCountTextView)));
        groups.scrollToPosition(4);
        idleUntil(() -> "1 files".equals(text(row(groups, R.id.nameTextView, "Voice notes"), R.id.elementsCountTextView)));

        groups.scrollToPosition(0);
        idleUntil(() -> row(groups, R.id.nameTextView, "Videos") != null);
        row(groups, R.id.nameTextView, "Videos").performClick();
        RecyclerView files = reviewList(main, R.id.files_recycler_view, 2);
        row(files, R.id.elementTitle, "kept.mp4").findViewById(R.id.elementCheckbox).performClick();
        main.findViewById(R.id.delete_files_folders_bottom_bar).performClick();

        idleUntil(() -> !deleted.exists());
        assertTrue(kept.exists());
        assertTrue(note.exists());
        idleUntil(() -> files.getAdapter().getItemCount() == 1);
        assertNull(row(backFromCompletion(main, files, R.id.files_recycler_view), R.id.elementTitle, "sent.mp4"));
    }

    @Test
    public void telegramCleanerReviewDeletesTheCheckedFilesOnly() {
        Seed.app("org.telegram.messenger", "Telegram", "com.android.vending", 4096, false);
        File kept = Seed.file("Telegram/Telegram Documents/kept.pdf", 1000);
        File deleted = Seed.file("Telegram/Telegram Documents/2024/report.pdf", 2000);
        File image = Seed.file("Telegram/Telegram Images/photo.jpg", 500);

        ActivityMain main = openMessengerCleaner("Telegram cleaner");
        RecyclerView groups = main.findViewById(R.id.clean_recycler_view);
        idleUntil(() -> text(row(groups, R.id.clean_holder_title, "Documents"), R.id.clean_holder_count).startsWith("2"));
        assertTrue(text(row(groups, R.id.clean_holder_title, "Images"), R.id.clean_holder_count).startsWith("1"));

        row(groups, R.id.clean_holder_title, "Documents").performClick();
        RecyclerView files = reviewList(main, R.id.cleaner_results_view, 2);
        row(files, R.id.elementTitle, "kept.pdf").findViewById(R.id.elementCheckbox).performClick();
        main.findViewById(R.id.next_btn).performClick();

        idleUntil(() -> !deleted.exists());
        assertTrue(kept.exists());
        assertTrue(image.exists());
        idleUntil(() -> files.getAdapter().getItemCount() == 1);
        assertNull(row(backFromCompletion(main, files, R.id.cleaner_results_view), R.id.elementTitle, "report.pdf"));
    }

    /** Closes the delete's result for the completion screen, then Back to the review's list rebuilt. */
    private static RecyclerView backFromCompletion(ActivityMain main, RecyclerView review, int listId) {
        FragmentManager tools = FragmentManager.findFragment(review).getParentFragmentManager();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        View close = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView").requireView().findViewById(R.id.close_button);
        waitFor(close::isEnabled);
        close.performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);
        main.onBackPressed();
        return reviewList(main, listId, 1);
    }

    /** From the main screen: the All tools tab, then the messenger's row once the scan has found it. */
    private static ActivityMain openMessengerCleaner(String title) {
        Seed.animationsOff();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(0.5);
        main.findViewById(R.id.tab_all_tools).performClick();
        RecyclerView messengers = main.findViewById(R.id.itemsMessengerView);
        idleUntil(() -> row(messengers, R.id.title, title) != null);
        row(messengers, R.id.title, title).performClick();
        Seed.idle(0.5);
        return main;
    }

    private static RecyclerView reviewList(ActivityMain main, int listId, int count) {
        idleUntil(() -> main.findViewById(listId) != null);
        RecyclerView files = main.findViewById(listId);
        idleUntil(() -> files.getChildCount() == count);
        return files;
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(text(row, textId))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int textId) {
        return row == null ? null : ((TextView) row.findViewById(textId)).getText().toString();
    }
}
