/*
 * Handles widget lifecycle and click broadcasts, turning each click action into an analytics event
 * and a launch of SplashScreen with a screen-specific action. It also keeps a repeating alarm that
 * starts UpdateService. The lifecycle callbacks store state in WidgetPrefs: onEnabled starts the
 * tool display period and turns the flipper on, and onDisabled marks that the widget needs showing
 * again. The three flat actions (battery, suspicious, junk) also turn the flipper off and start
 * UpdateService with NEED_FLIP, so the container advances before the app opens. The button actions
 * only report the click and open the app.
 */
package com.beltarix.pro.widget

import app.analytics.AnalyticsTracker
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.beltarix.pro.Application
import com.beltarix.pro.main.SplashScreen
import logging.AppLogger
import setup.WidgetPrefs

class SimpleAppWidget : AppWidgetProvider() {

    /**
     * Holds the PendingIntent for UpdateService that the repeating alarm fires. It is created only
     * while null, so later onUpdate calls on the same provider object reuse it.
     */
    private var updateIntent: PendingIntent? = null

    private val TAG = "SimpleAppWidget"
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        AppLogger.tag(TAG).log("onAppWidgetOptionsChanged")
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        AppLogger.tag(TAG).log("onDeleted")
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * Called when the last instance is removed. It stores need-show as true, the opposite of what
     * onEnabled stores.
     */
    override fun onDisabled(context: Context) {
        AppLogger.tag(TAG).log("onDisabled")
        WidgetPrefs.setNeedShow(context, true)
        AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget deleted successfully", null, false)
    }

    /**
     * Runs when the first instance is placed. Saving the show time here starts the period that
     * WidgetPrefs.isToolExpired measures, and the flipper on lets the first update show the tool.
     */
    override fun onEnabled(context: Context) {
        AppLogger.tag(TAG).log("onEnabled")
        WidgetPrefs.saveToolShowTime(context)
        WidgetPrefs.setFlipperEnabled(context, true)
        WidgetPrefs.setNeedShow(context, false)
        AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget installed successfully", null, false)
    }

    /**
     * super hands the standard widget broadcasts to the callbacks above before the custom action
     * checks run. An intent carries one action, so at most one of the separate checks matches. The
     * intent is asserted non-null, so a null intent ends in a NullPointerException.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        AppLogger.tag(TAG).log("onReceive - 1")
        super.onReceive(context, intent)
        // Android 12 (S) and later need an explicit mutability flag. UPDATE_CURRENT replaces the
        // extras of a matching existing PendingIntent.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        if (intent!!.action == "junk.removal.ACTION_BATTERY_BTN_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget battery btn", null, false)

            // Each launch builds a PendingIntent with request code 0 and sends it at once. The
            // targets differ only by action, and Intent matching compares actions, so each target
            // keeps its own PendingIntent.
            val batteryIntent = Intent(context, SplashScreen::class.java)
            batteryIntent.action = "beltarix.pro.BATTERY_SAVER_ACTION_TYPE"
            batteryIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, batteryIntent, flag).send()
        }
        if (intent.action == "junk.removal.ACTION_MIDDLE_BTN_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget middle btn", null, false)

            val middleIntent = Intent(context, SplashScreen::class.java)
            middleIntent.action = "beltarix.MIDDLE_SCREEN_ACTION_TYPE"
            middleIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, middleIntent, flag).send()
        }

        if (intent.action == "junk.removal.ACTION_JUNK_BTN_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget junk btn", null, false)

            val junkIntent = Intent(context, SplashScreen::class.java)
            junkIntent.action = "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE"
            junkIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, junkIntent, flag).send()
        }
        if (intent.action == "junk.removal.ACTION_BATTERY_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget battery flat", null, false)

            // Turning the flipper off before starting UpdateService sends that service down its
            // non-flipper branch. There, NEED_FLIP makes it call showNext on the container instead
            // of doing only a partial update.
            WidgetPrefs.setFlipperEnabled(context, false)
            val updateIntent = Intent(context, UpdateService::class.java)
            updateIntent.putExtra("NEED_FLIP", true)
            // startService can throw, for example IllegalStateException while the app is in the
            // background on Android 8 and later. The exception is swallowed, so the launch below
            // still happens.
            try {
                context.startService(updateIntent)
            } catch (e: Exception) {
            }
            val batteryPendingIntent = Intent(context, SplashScreen::class.java)
            batteryPendingIntent.action = "beltarix.pro.BATTERY_SAVER_ACTION_TYPE"
            batteryPendingIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, batteryPendingIntent, flag).send()
        }
        if (intent.action == "junk.removal.ACTION_SUSPICIOUS_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget suspicious flat", null, false)

            AppLogger.tag(TAG).log("onReceive - 3 (junk.removal.ACTION_SUSPICIOUS_WIDGET)")

            WidgetPrefs.setFlipperEnabled(context, false)
            val UpdateIntent = Intent(context, UpdateService::class.java)
            UpdateIntent.putExtra("NEED_FLIP", true)
            try {
                context.startService(UpdateIntent)
            } catch (e: Exception) {
            }

            val suspiciousPendingIntent = Intent(context, SplashScreen::class.java)
            suspiciousPendingIntent.action = "beltarix.cleaner.SUSPICIOUS_CHECK_ACTION_TYPE"
            suspiciousPendingIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, suspiciousPendingIntent, flag).send()
        }
        if (intent.action == "junk.removal.ACTION_JUNK_WIDGET") {
            AnalyticsTracker.reportEvent(Application.getAppContext(), "Widget junk flat", null, false)
            AppLogger.tag(TAG).log("onReceive - 4 (junk.removal.ACTION_JUNK_WIDGET)")

            WidgetPrefs.setFlipperEnabled(context, false)
            val updateIntent = Intent(context, UpdateService::class.java)
            updateIntent.putExtra("NEED_FLIP", true)
            try {
                context.startService(updateIntent)
            } catch (e: Exception) {
            }
            val junkPendingIntent = Intent(context, SplashScreen::class.java)
            junkPendingIntent.action = "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE"
            junkPendingIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            PendingIntent.getActivity(context, 0, junkPendingIntent, flag).send()
        }
        AppLogger.tag(TAG).log("onReceive - 5")
    }

    /**
     * Called for each update period and when an instance is placed. It sets the alarm and, while
     * the cached PendingIntent is still null, also starts UpdateService directly so the views are
     * filled in at once.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AppLogger.tag(TAG).log("onUpdate")
        // ELAPSED_REALTIME does not wake the device, so repeats due during sleep are delivered on
        // wake. The first trigger is now, and setRepeating replaces an earlier alarm that has an
        // equal PendingIntent.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val updateIntent = Intent(context, UpdateService::class.java)
        if (this.updateIntent == null) {
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this service with request
            // code 0. On S and later, FLAG_MUTABLE meets the explicit mutability requirement.
            this.updateIntent = PendingIntent.getService(context, 0, updateIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_CANCEL_CURRENT)
            try {
                context.startService(updateIntent)
            } catch (e: Exception) {
            }
        }
        // Refresh the widget every minute
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), (1L * 60000), this.updateIntent)
    }

    companion object
}
