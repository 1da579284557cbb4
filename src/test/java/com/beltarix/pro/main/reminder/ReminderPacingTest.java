package com.beltarix.pro.main.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.analytics.AppHelper;
import app.home.HomeFragment;
import app.largefiles.LargeFilesFragment;
import host.Seed;

/**
 * The reminders the start schedules: each run of the worker shows the reminder that is due, with
 * the text computed from the phone, and a reminder just shown waits its turn without holding back
 * the others. Tapping it opens its tool through the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderPacingTest {

    private static Application startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        return app;
    }

    @Test
    public void workerPostsTheDueReminderWithItsTextAndItsTapOpensTheTool() throws Exception {
        Application app = startWorkManager();
        Seed.file("Movies/holiday.mp4", 20L << 20);
        // The user agreed on an earlier run.
        AppHelper.saveAppVersionCode(app, PreferenceManager.getDefaultSharedPreferences(app));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The start schedules the reminders; the first run shows the junk cleaner's.
        Robolectric.buildActivity(ActivityMain.class).setup();
        Seed.idle(1);
        assertNotNull(shadowOf(notifications).getNotification(1001));
        assertNull(shadowOf(notifications).getNotification(1004));

        // A period later the junk reminder waits its turn, and the large files are due.
        UUID work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.beltarix.super.cleaner").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work);
        Notification reminder = shadowOf(notifications).getNotification(1004);
        View shown = reminder.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.notif_large_files_title, 1, AppHelper.formatFileSize(20L << 20)),
                ((TextView) shown.findViewById(R.id.description_text_view)).getText().toString());

        shadowOf(app).clearNextStartedActivities();
        reminder.contentIntent.send();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class,
                shadowOf(app).getNextStartedActivity()).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup().get();
        Seed.idle(1);

        boolean opened = false;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                for (Fragment tool : tab.getChildFragmentManager().getFragments()) {
                    opened |= tool instanceof LargeFilesFragment;
                }
            }
        }
        assertTrue(opened);
    }

    @Test
    public void remindersSwitchedOffInSettingsStayOffAtTheNextStart() throws Exception {
        Application app = startWorkManager();
        Seed.storage();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).setAction("beltarix.pro.SETTINGS_ACTION_TYPE")).setup().get();
        Seed.idle(1);
        RecyclerView settings = main.findViewById(R.id.settingsList);
        for (int i = 0; i < settings.getChildCount(); i++) {
            View row = settings.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            if (title.getText().toString().equals(app.getString(R.string.main_settings_reminder_title))) {
                row.findViewById(R.id.action_view).performClick();
            }
        }
        main.finish();

        Robolectric.buildActivity(ActivityMain.class).setup();
        Seed.idle(1);
        List<WorkInfo> reminders = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.beltarix.super.cleaner").get();
        assertFalse(reminders.isEmpty());
        for (WorkInfo work : reminders) {
            assertEquals(WorkInfo.State.CANCELLED, work.getState());
        }
    }
}
