package com.beltarix.pro.main.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beltarix.pro.Application;

import notifications.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reminders are paced by the time each was last shown, stored per content type: showing the
 * large-files reminder does not count as showing the duplicate-photos one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderPacingTest {

    private static ReminderSchedule schedule(int id, NotificationType type) {
        return new ReminderSchedule(id, context -> new NotificationInfo(type, null, "title", "", "button"), 900000);
    }

    @Test
    public void shownReminderIsPacedWithoutDelayingOthers() {
        Context context = Application.getAppContext();
        ReminderSchedule largeFiles = schedule(1004, NotificationType.LARGE_FILES);
        ReminderSchedule photos = schedule(1003, NotificationType.DUPLICATED_PHOTOS);
        assertEquals(0L, largeFiles.getLastPresentationTime(context));

        long before = System.currentTimeMillis();
        largeFiles.markPresented(context);

        assertTrue(largeFiles.getLastPresentationTime(context) >= before);
        assertEquals(0L, photos.getLastPresentationTime(context));
    }
}
