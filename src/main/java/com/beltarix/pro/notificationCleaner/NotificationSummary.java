/*
 * Keeps the stacked notifications stored as JSON in a private preferences file and shows them as
 * one ongoing summary notification with a fixed id. updateStack adds or removes one entry, then
 * rebuilds the summary from everything stored. postSummary cancels the summary when nothing
 * parses; otherwise it shows a count and up to five app icons, and a tap opens SplashScreen.
 * showSummary asks the listener service to replay active notifications and redraws the summary,
 * while hideSummary only cancels it and keeps the stored entries.
 */
package com.beltarix.pro.notificationCleaner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.analytics.AppHelper;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public class NotificationSummary {

    /**
     * The GET_ALL broadcast is asynchronous. The silent redraw that follows shows the stack as
     * stored now, and each replayed notification redraws it again, with sound, as it arrives.
     */
    private static void updateSummary(Context ctx, boolean posted) {
        if (posted) {
            Intent intent = new Intent("com.space.cleaner.notifications.executor.event");
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("com.space.cleaner.notifications.event.action", NotificationListener.Command.GET_ALL.getValue());
            ctx.sendBroadcast(intent);
            updateStack(ctx, null, SummaryEvent.EMPTY);
        } else {
            cancelSummary(ctx);
        }
    }

    private static void postSummary(Context ctx, boolean support_sound) {
        // cancelSummary uses the same id, so the two must stay equal for hiding to remove this
        // notification.
        final int summary_notification_id = 1000;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);

        SharedPreferences prefs = ctx.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE);

        List<Notification> notifications = new ArrayList<>();
        // Every value in this store is expected to be a JSON string. An entry that fails to cast
        // or parse is logged and skipped, so it neither counts nor shows an icon.
        for (Object item : prefs.getAll().values()) {
            try {
                Notification notification = Notification.fromJson2((String) item);
                notifications.add(notification);
            } catch (Exception ex) {
                AppLogger.getInstance().log(
                        NotificationSummary.class,
                        LogLevel.ERROR,
                        "JSON str with error = " + item.toString()
                );
            }
        }
        int count_of_noti = notifications.size();

        if (count_of_noti == 0) {
            notificationManager.cancel(summary_notification_id);
            return;
        }

        // FLAG_MUTABLE is added only from Android 12, where a PendingIntent must state its
        // mutability.
        int bInt = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bInt |= PendingIntent.FLAG_MUTABLE;
        }
        Intent hub = new Intent(ctx, SplashScreen.class);
        hub.setAction("space.cleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE");
        PendingIntent notification_click_intent = PendingIntent.getActivity(ctx, 0, hub, bInt);
        PackageManager pm = ctx.getPackageManager();

        RemoteViews collapsedView = new RemoteViews(Application.packageName, R.layout.notification_summary_package_view);
        Drawable icon_ = ctx.getResources().getDrawable(R.drawable.notification_icon_no_count_v_2);
        Bitmap icon = AppHelper.drawableToBitmap(icon_);
        collapsedView.setImageViewBitmap(R.id.notification_summary_main_icon, icon);
        // A count of ten or more shows "9+": 9 entries show "9", and 12 show "9+".
        if (count_of_noti >= 10) {
            collapsedView.setTextViewText(R.id.notification_summary_package_count, "9+");
        } else {
            collapsedView.setTextViewText(R.id.notification_summary_package_count, Integer.toString(count_of_noti));
        }
        collapsedView.setOnClickPendingIntent(R.id.notification_summary_container_view, notification_click_intent);

        // Fills slots icon0 to icon4, found by resource name, from the first five parsed entries
        // in the order getAll returned them. Unused slots are set to a null bitmap, and
        // loadAppIcon may also give null.
        for (int index = 0; index < 5; ++index) {
            if (notifications.size() > index) {
                collapsedView.setImageViewBitmap(ctx.getResources().getIdentifier(String.format(Locale.US, "icon%d", index), "id", Application.packageName),
                        loadAppIcon(pm, notifications.get(index).packageName)
                );
            } else {
                collapsedView.setImageViewBitmap(ctx.getResources().getIdentifier(String.format(Locale.US, "icon%d", index), "id", Application.packageName),
                        null
                );
            }
        }

        // Sound plays only when support_sound is true, which updateStack passes only for a POSTED
        // event. Ongoing with no auto-cancel keeps the summary from being swiped or tapped away.
        android.app.Notification notification = new NotificationCompat.Builder(ctx, "SpaceCleaner")
                .setSmallIcon(R.drawable.notification_icon_no_count)
                .setContent(collapsedView)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(support_sound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                .build();

        // From Android 8 a notification needs an existing channel, so the channel with the id
        // given to the builder is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = "SpaceCleaner";
            CharSequence name = ctx.getString(R.string.channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channel_id, name, importance);

            NotificationManager nm = ctx.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }

        notificationManager.notify(summary_notification_id, notification);
    }

    public static void hideSummary(Context context) {
        updateSummary(context, false);
    }

    public static void showSummary(Context context) {
        updateSummary(context, true);
    }

    /**
     * Draws the package's icon into a 30 by 30 bitmap. Any failure, such as a package that is no
     * longer installed, is logged and yields null, which leaves that slot blank.
     */
    private static Bitmap loadAppIcon(PackageManager pm, String str) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(str, 0);
            Drawable ic = AppHelper.getAppIcon(pm, info);
            Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ic.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            ic.draw(canvas);
            return bitmap;
        } catch (Exception ex) {
            AppLogger.getInstance().logException(
                    NotificationSummary.class,
                    LogLevel.ERROR,
                    ex
            );
        }
        return null;
    }

    /**
     * Defaults to enabled when the preference was never written. disableSummary writes false to
     * the same key.
     */
    static boolean isSummaryEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_device_notification), true);
    }

    private static void cancelSummary(Context context) {
        final int summary_notification_id = 1000;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(summary_notification_id);
    }

    static void disableSummary(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getString(R.string.pref_device_notification), false);
        edit.apply();
    }

    /**
     * A null item skips the store and only redraws without sound, which is how showSummary uses
     * EMPTY. An EMPTY event with an item applies an editor with no changes. POSTED overwrites any
     * entry under the same built key, so a repeated post keeps one entry.
     */
    static void updateStack(Context context, Notification item, @NonNull SummaryEvent event) {
        boolean soundSupport = false;
        if (item != null) {
            SharedPreferences prefs = context.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            switch (event) {
                case REMOVED:
                    edit.remove(NotificationListenerUtils.buildKey(item));
                    break;
                case POSTED:
                    edit.putString(NotificationListenerUtils.buildKey(item), new Gson().toJson(item));
                    soundSupport = true;
                    break;
            }
            edit.apply();
        }
        postSummary(context, soundSupport);
    }

    enum SummaryEvent {
        POSTED,
        REMOVED,
        EMPTY
    }
}
