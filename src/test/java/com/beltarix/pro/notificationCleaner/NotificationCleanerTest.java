package com.beltarix.pro.notificationCleaner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Seed;

/**
 * The notification cleaner, opened from All tools through its intro banner: it gathers the posted
 * notifications by app, clears them, gathers the notification posted after the clean once the
 * result closes, and, opened again from the summary's action, shows it too.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {

    @Test
    public void notificationCleanerClearsAndThenGathersALaterNotification() {
        Seed.app("com.example.chat", "Chat", "com.android.vending", 4096, false);
        Seed.notification("com.example.chat", 1, "Anna", "See you at five");

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(0.5);
        main.findViewById(R.id.tab_all_tools).performClick();
        Seed.idle(0.5);
        RecyclerView tools = main.findViewById(R.id.all_tools_recycler_view);
        row(tools, R.id.title, "Notification cleaner").performClick();
        Seed.idle(0.5);
        main.findViewById(R.id.cleanButton).performClick();
        RecyclerView groups = gathered(main, "See you at five");

        main.findViewById(R.id.actionButton).performClick();
        idleUntil(() -> stored().isEmpty());
        idleUntil(() -> groups.getAdapter().getItemCount() == 0);
        idleUntil(() -> main.findViewById(R.id.clean_result_close) != null);
        Seed.notification("com.example.chat", 2, "Anna", "Running late");
        main.findViewById(R.id.clean_result_close).performClick();
        assertNull(notificationRow(gathered(main, "Running late"), "See you at five"));

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class,
                new Intent("space.cleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE")).setup().get();
        RecyclerView later = gathered(again, "Running late");
        assertNull(notificationRow(later, "See you at five"));
    }

    /** The cleaner's list once it shows Chat's group holding the notification with this text. */
    private static RecyclerView gathered(ActivityMain main, String text) {
        idleUntil(() -> main.findViewById(R.id.cleaner_list) != null);
        RecyclerView groups = main.findViewById(R.id.cleaner_list);
        idleUntil(() -> row(groups, R.id.title, "Chat") != null && notificationRow(groups, text) != null);
        return groups;
    }

    private static View notificationRow(RecyclerView groups, String text) {
        View chat = row(groups, R.id.title, "Chat");
        return chat == null ? null : row(chat.findViewById(R.id.notification_items), R.id.elementDescription, text);
    }

    private static Map<String, ?> stored() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE).getAll();
    }

    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Seed.idle(0.1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
