/*
 * Describes one periodic reminder: an id, a factory for its content, an interval, and the time it
 * was last shown. That time is kept in SharedPreferences so it outlives the process. getContent
 * builds the NotificationInfo once and reuses it, while the preference key comes from a fresh
 * factory call each time. markPresented records the current time, which getLastPresentationTime
 * later reads back.
 */
package com.beltarix.pro.main.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import notifications.InfoFactory;
import notifications.NotificationInfo;

import java.util.Locale;

public class ReminderSchedule {
    private final int reminderId;
    private final InfoFactory contentSource;
    private final long intervalMillis;
    /**
     * Stays null until the first getContent call fills it; later changes in the factory's output
     * are not picked up.
     */
    private NotificationInfo cachedContent = null;

    ReminderSchedule(int reminderId, InfoFactory inf, long intervalMillis) {
        this.reminderId = reminderId;
        this.contentSource = inf;
        this.intervalMillis = intervalMillis;
    }

    // per-reminder key under which the last presentation time is stored
    private String buildPreferenceKey(Context context) {
        NotificationInfo inf = contentSource.create(context);
        // Locale.US keeps the format independent of the device locale. The key is the type's
        // string form plus a fixed suffix, so schedules whose content has the same type share one
        // stored time.
        return String.format(Locale.US, "%s.%s", inf.type, "lastPresentationTime");
    }

    int getId() {
        return reminderId;
    }

    long getLastPresentationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("space.cleaner.reminder_notification",
                Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, so a reminder that was never shown reads as
        // last shown at the epoch.
        return prefs.getLong(buildPreferenceKey(context), 0L);
    }

    NotificationInfo getContent(Context context) {
        if (cachedContent == null) {
            cachedContent = contentSource.create(context);
        }

        return cachedContent;
    }

    void markPresented(Context context) {
        setLastPresentationTime(context, System.currentTimeMillis());
    }

    void setLastPresentationTime(Context context, long presentationTime) {
        String key = buildPreferenceKey(context);
        SharedPreferences prefs = context.getSharedPreferences("space.cleaner.reminder_notification",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // The remove and put go through one editor, so only the new value remains. apply writes to
        // disk asynchronously.
        ed.remove(key);
        ed.putLong(key, presentationTime);
        ed.apply();
    }
}
