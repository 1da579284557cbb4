package notifications;

import android.content.Context;

/**
 * Builds a tool's reminder content; the tools hand one to the reminders and to CleaningFragment.
 */
public interface InfoFactory {
    NotificationInfo create(Context context);
}
