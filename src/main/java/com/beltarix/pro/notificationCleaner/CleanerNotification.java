/*
 * Keeps one ongoing status-bar notification that summarises notifications captured elsewhere in
 * the app. updateNotification stores each posted notification as JSON in a private preferences
 * file, keyed by its identifier, and deletes the entry when the notification is removed.
 * createNotification then rereads the whole file and rebuilds a custom RemoteViews layout showing
 * a count and up to five app icons, or cancels the summary when the file is empty. Enabling
 * broadcasts a GET_ALL command and redraws without sound, while disabling cancels the summary. The
 * first-run flag is kept separately in the default preferences.
 */
package com.beltarix.pro.notificationCleaner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CleanerNotification {

    /**
     * POSTED and REMOVED change the stored set; EMPTY changes nothing and only triggers a silent
     * redraw.
     */
    enum NotificationAction {
        POSTED,
        REMOVED,
        EMPTY
    }

    /**
     * A fixed ID, so each rebuild replaces the same status-bar entry instead of adding another,
     * and cancel targets that entry.
     */
    private final static int CLEANER_NOTIFICATION_ID = 1000;
    private final static String CLEANER_NOTIFICATION_CHANNEL = "SpaceCleaner";
    /**
     * Used as the action of the intent that opens when the summary's content is tapped.
     */
    public static final String CLEAR_NOTIFICATIONS_ACTION_TYPE = "space.cleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE";

    /**
     * Edge length in pixels of the square bitmap that each app icon is drawn into.
     */
    private final static int APP_LOGO_SIZE = 30;

    public static void enableNotificationToggle(Context context) {
        changeNotificationToggleState(context, true);
    }

    public static void disableNotificationToggle(Context context) {
        changeNotificationToggleState(context, false);
    }

    /**
     * Only POSTED turns on sound and re-alerting; REMOVED, EMPTY and a null notification all
     * redraw silently, and a null notification skips storage whatever the action.
     */
    static void updateNotification(final Context context, final Notification notification, final NotificationAction action) {
        boolean isNotifyEnabled = false;
        if (notification != null) {
            // Same file that createNotification reads back, so both places must use the same name.
            SharedPreferences.Editor editor = context.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE).edit();
            switch (action) {
                case POSTED:
                    // A put under an existing identifier replaces the earlier JSON, so a re-posted
                    // notification is counted once.
                    editor.putString(NotificationUtils.getNotificationIdentifier(notification), new Gson().toJson(notification));
                    isNotifyEnabled = true;
                    break;
                case REMOVED:
                    editor.remove(NotificationUtils.getNotificationIdentifier(notification));
                    break;
            }
            // apply updates the in-memory map at once and writes to disk later, so the getAll in
            // createNotification already sees this change.
            editor.apply();
        }
        createNotification(context, isNotifyEnabled);
    }

    private static void changeNotificationToggleState(Context context, boolean isEnable) {
        if (isEnable) {
            // Sends the GET_ALL command value to whatever listens for this action, then redraws at
            // once from what is already stored, without sound.
            Intent intent = new Intent("com.space.cleaner.notifications.executor.event");
            intent.putExtra("com.space.cleaner.notifications.event.action",
                    NotificationListener.Command.GET_ALL.getValue());

            context.sendBroadcast(intent);
            updateNotification(context, null, NotificationAction.EMPTY);
        } else {
            removeNotification(context);
        }
    }

    /**
     * Returns a 30x30 bitmap of the package's icon scaled to fill it, or null if the lookup or
     * drawing throws; createNotification passes a null result straight to setImageViewBitmap.
     */
    private static Bitmap getPackageLogo(PackageManager packageManager, String packageName) {
        try {
            Drawable icon = Utils.getPackageLogo(packageManager, packageManager.getApplicationInfo(packageName, 0));
            Bitmap bitmap = Bitmap.createBitmap(APP_LOGO_SIZE, APP_LOGO_SIZE, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            Logger.get().writeLog(CleanerNotification.class, LogLevel.ERROR, e);
            return null;
        }
    }

    private static void createNotification(Context context, boolean isNotifyUser) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        SharedPreferences preferences = context.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE);
        List<Notification> notifications = new ArrayList<>();

        // Every value is expected to be a JSON string; entries that fail to cast or parse are
        // logged and skipped but stay in storage.
        for (Object str : preferences.getAll().values()) {
            try {
                notifications.add(Notification.fromJson2((String) str));
            } catch (Exception e) {
                Logger.get().writeLog(CleanerNotification.class, LogLevel.ERROR, "JSON str with error = " + str.toString());
            }
        }

        // With nothing stored the summary is removed rather than shown with a zero count.
        if (notifications.size() == 0) {
            notificationManager.cancel(CLEANER_NOTIFICATION_ID);
            return;
        }

        Intent intent = new Intent(context, ActivityMain.class);
        intent.setAction(CLEAR_NOTIFICATIONS_ACTION_TYPE);

        // Request code 0 and an immutable flag; the intent carries only the action, with no
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        PackageManager packageManager = context.getPackageManager();

        RemoteViews notificationView = new RemoteViews(Application.packageName, R.layout.notification_cleaner_notification_view);
        notificationView.setImageViewBitmap(R.id.notificationIcon, Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.notification_cleaner_notification_icon)));

        // The badge holds one digit: 3 entries show "3", while 12 show "9+".
        if (notifications.size() >= 10) {
            notificationView.setTextViewText(R.id.notificationsCount, "9+");
        } else {
            notificationView.setTextViewText(R.id.notificationsCount, Integer.toString(notifications.size()));
        }

        notificationView.setOnClickPendingIntent(R.id.notificationContent, pendingIntent);

        // Slots icon0 to icon4 are looked up by name. With 3 entries, slots 0 to 2 get logos in
        // getAll's iteration order and slots 3 and 4 are set to null, so icons from an earlier
        // build don't remain.
        for (int i = 0; i < 5; ++i) {
            if (notifications.size() > i) {
                notificationView.setImageViewBitmap(context.getResources().getIdentifier(String.format(Locale.US, "icon%d", i), "id", Application.packageName), getPackageLogo(packageManager, notifications.get(i).packageName));
            } else {
                notificationView.setImageViewBitmap(context.getResources().getIdentifier(String.format(Locale.US, "icon%d", i), "id", Application.packageName), null);
            }
        }

        // The notification is ongoing and not auto-cancelled, so the user can't swipe it away.
        // Sound is attached only when isNotifyUser; otherwise onlyAlertOnce keeps updates to the
        // existing entry quiet.
        android.app.Notification cleanerNotification = new NotificationCompat.Builder(context, CLEANER_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.notification_icon)
                .setContent(notificationView)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(isNotifyUser ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                .setOnlyAlertOnce(!isNotifyUser)
                .build();


        // From API 26 the channel must exist before notify. Creating it on every rebuild does no
        // harm, because re-creating an existing channel keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CLEANER_NOTIFICATION_CHANNEL, context.getString(R.string.notificationCleanerNotificationChannel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(CLEANER_NOTIFICATION_ID, cleanerNotification);
    }

    private static void removeNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(CLEANER_NOTIFICATION_ID);
    }

    static boolean isFirstRun(Context context) {
        // Defaults to true until setFirstRun has stored false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.notificationCleanerPref), true);
    }

    static void setFirstRun(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.notificationCleanerPref), false);
        editor.apply();
    }
}
