/*
 * Runs a sticky background service that polls every 100 ms, on a single scheduled thread, for the
 * most recently used package other than this app, according to usage statistics. When that package
 * changes, the service checks whether its name is a key in a private SharedPreferences file of
 * protected apps and sets lockActive. It clears lockActive when the user moves to an unprotected
 * app. The executor is created by the first start command and shut down in onDestroy.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.beltarix.pro.Application;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import logging.AppLogger;

public class AppLockerService extends Service {
    /**
     * Starts empty, so the first poll that finds a package counts as a change.
     */
    private volatile String lastForegroundApp = "";
    private volatile boolean lockActive = false;
    private ScheduledExecutorService executor;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps repeated start commands from scheduling a second polling task.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(this::checkForegroundApp, 0, 100, TimeUnit.MILLISECONDS);
        }
        return START_STICKY;
    }

    public void checkForegroundApp() {
        Context context = getApplicationContext();
        String currentApp = getForegroundPackage(context);
        // Work happens only on a transition, so staying in one app across many polls reads
        // preferences once.
        if (!currentApp.equals(lastForegroundApp)) {
            lastForegroundApp = currentApp;
            SharedPreferences sharedPreferences = getSharedPreferences("space.cleaner.app_locker.protected_elements", MODE_PRIVATE);

            // This app is never treated as protected, even if its name is in the preferences.
            if (!currentApp.equals(Application.packageName) && sharedPreferences.contains(currentApp)) {
                AppLogger.tag("#DEBUG").log("App is locked");
                lockActive = true;
            } else {
                if (lockActive) {
                    AppLogger.tag("#DEBUG").log("Removing passboard");
                    lockActive = false;
                }
            }
        }
    }

    public static String getForegroundPackage(Context context) {
        String currentApp = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long time = System.currentTimeMillis();
        // We get usage stats for the last 1 minute
        List<UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60, time);
        // Pick the most recently used package other than this app
        long recentTime = 0;
        // Keeps the latest timestamp from the last minute, skipping this app. If A was last used
        // at 1000 and B at 1500, B is returned. With no other entries, the result is the empty
        // string.
        for (UsageStats usageStats : stats) {
            if (usageStats.getPackageName().equals(Application.packageName))
                continue;
            if (usageStats.getLastTimeStamp() > recentTime) {
                recentTime = usageStats.getLastTimeStamp();
                currentApp = usageStats.getPackageName();
            }
        }
        return currentApp;
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts the polling task, and clearing the field lets a later start
            // command create a new executor.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
