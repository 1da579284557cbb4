/*
 * Holds the fixed list of reminder schedules and registers NotificationWorker as unique periodic
 * background work. Each schedule has a 900000 ms interval, which is 15 minutes. The list is
 * static, so every caller in the package sees the same four instances.
 */
package com.beltarix.pro.main.reminder;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.cache2.DuplicatedPhotosFragment;
import app.tallalia.TallaLiaFragment2;
import app.largefiles.LargeFilesFragment;

import com.beltarix.pro.tallaRix.TallaRixFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReminderScheduler {
    protected static final List<ReminderSchedule> reminders;
    static {
        // Arrays.asList gives a fixed-size list. Each entry pairs an id from 1001 to 1004 with a
        // content factory and the same 15-minute interval.
        reminders = Arrays.asList(
                new ReminderSchedule(1001,
                        TallaLiaFragment2.createNotificationFactory(),
                        900000),
                new ReminderSchedule(1002,
                        TallaRixFragment.createNotificationFactory(),
                        900000),
                new ReminderSchedule(1003,
                        DuplicatedPhotosFragment.createInfoFactory(),
                        900000),
                new ReminderSchedule(1004,
                        LargeFilesFragment.createItemFactory(),
                        900000)
        );
    }

    public void schedule(Context context) {
        // With no constraints set, the work may run regardless of network, charging or storage
        // state.
        Constraints requestConstraints = new Constraints.Builder().build();

        // Repeats every 16 minutes with a 5-minute flex window, so each run may start in the last
        // 5 minutes of its period. WorkManager does not accept periods below 15 minutes.
        PeriodicWorkRequest myWorkRequest =
                new PeriodicWorkRequest.Builder(NotificationWorker.class, 16, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                        .setConstraints(requestConstraints)
                        .build();

        // REPLACE under a fixed unique name cancels any request already enqueued under it, so
        // repeated calls leave a single periodic job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("com.beltarix.super.cleaner",
                ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest);
    }
}
