/*
 * Schedules and cancels a repeating wake-up alarm that starts InfoNotificationService with the
 * START action. Both methods build the same PendingIntent, with the application context, request
 * code 0, the same component and the same action, so that cancelAlarm matches the one setAlarm
 * registered.
 */
package com.beltarix.pro.infoNotification.retryInfoNotificationAlarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.beltarix.pro.infoNotification.InfoNotificationService;
import com.beltarix.pro.infoNotification.ServiceAction;

public class AlarmUtils {

    /**
     * timeOfAlarm is on the elapsed-realtime clock. Does nothing when it is not later than
     * SystemClock.elapsedRealtime(), or when no AlarmManager is available.
     */
    public static void setAlarm(final Context context, final long timeOfAlarm){

        final Intent uIntent = new Intent(context.getApplicationContext(), InfoNotificationService.class);
        uIntent.setAction(ServiceAction.START.name());

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of creating a
        // second one, and FLAG_IMMUTABLE keeps its intent from being filled in by the sender.
        final PendingIntent pIntent = PendingIntent.getService(context.getApplicationContext(), 0, uIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && SystemClock.elapsedRealtime() < timeOfAlarm) {
            // The interval is 4 × 3,600,000 = 14,400,000 ms. A later call with the same
            // PendingIntent replaces the earlier schedule.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeOfAlarm, AlarmManager.INTERVAL_HOUR * 4, pIntent);
        }
    }

    public static void cancelAlarm(final Context context) {

        final Intent uIntent = new Intent(context.getApplicationContext(), InfoNotificationService.class);
        uIntent.setAction(ServiceAction.START.name());

        // Must match setAlarm's intent and request code exactly, or cancel finds nothing to
        // remove.
        final PendingIntent pIntent = PendingIntent.getService(context.getApplicationContext(), 0, uIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pIntent);
        }

    }
}
