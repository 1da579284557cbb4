/*
 * Listens to notifications from other apps and copies each non-ongoing one into the stored stack
 * through NotificationSummary.updateStack. Once the listener is connected it cancels the original,
 * so only the summary remains. A receiver registered for the service's lifetime accepts two
 * commands. GET_ALL replays all active notifications through the same path. REMOVE drops one
 * stacked entry or cancels a live one. The connected flag, set and cleared by the connection
 * callbacks, gates cancellation.
 */
package com.beltarix.pro.notificationCleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;

public class NotificationListener extends NotificationListenerService {
    private final CommandReceiver receiver = new CommandReceiver();
    private boolean connected;

    /**
     * Besides returning the active list, this feeds each entry into onNotificationPosted and then
     * broadcasts a GET_ALL response within this app's package. Any call to it therefore stacks and
     * cancels those notifications.
     */
    @Override
    public StatusBarNotification[] getActiveNotifications() {
        StatusBarNotification[] list = super.getActiveNotifications();
        if (list != null) {
            for (StatusBarNotification it : list) {
                onNotificationPosted(it);
            }
        }

        Intent intent = new Intent("com.space.cleaner.notifications.response");
        intent.setPackage(getPackageName());
        intent.putExtra("com.space.cleaner.notifications.event.action", Command.GET_ALL.getValue());
        sendBroadcast(intent);

        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.space.cleaner.notifications.executor.event");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same application context used for registration in onCreate.
        getApplicationContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        this.connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        this.connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The summary preference defaults to enabled when it was never set. When it is off,
        // notifications are left untouched.
        if (!prefs.getBoolean(this.getString(R.string.pref_summary_enabled), true))
            return;

        // Stack the notification into the summary and dismiss the original
        if (!sn.getPackageName().equals(Application.packageName) && !sn.isOngoing()) {
            Notification notification = new Notification(sn);
            NotificationSummary.updateStack(this.getBaseContext(), notification, NotificationSummary.SummaryEvent.POSTED);
            // Cancellation is tried only while connected, and a SecurityException is ignored. In
            // that case the original stays visible while its copy stays stacked.
            if (this.connected) {
                try {
                    this.cancelNotification(sn.getKey());
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        //nothing to do here
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    enum Command {
        GET_ALL("GET_ALL"),
        REMOVE("REMOVE");

        String value;

        Command(String value) {
            this.value = value;
        }

        @Nullable
        static Command fromValue(String str) {
            for (Command it : Command.values()) {
                if (it.getValue().equals(str)) {
                    return it;
                }
            }
            return null;
        }

        String getValue() {
            return this.value;
        }

    }

    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!intent.hasExtra("com.space.cleaner.notifications.event.action")) {
                return;
            }

            Command cmd = Command.fromValue(intent.getStringExtra("com.space.cleaner.notifications.event.action"));
            if (cmd == null) {
                return;
            }

            switch (cmd) {
                case GET_ALL:
                    NotificationListener.this.getActiveNotifications();
                    break;
                case REMOVE:
                    // A key present in the stacked store means the notification was already copied
                    // there, so only the stored entry is removed. Otherwise the live notification
                    // is cancelled by its key. The summary is not redrawn here.
                    Notification notification = intent.getParcelableExtra("com.space.cleaner.notifications.executor.remove");
                    String notification_uid = NotificationListenerUtils.buildKey(notification);

                    SharedPreferences prefs = NotificationListener.this.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE);
                    if (prefs.contains(notification_uid)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(notification_uid);
                        editor.apply();
                    } else {
                        NotificationListener.this.cancelNotification(notification.key);
                    }
                    break;
            }
        }
    }
}
