/*
 * Turns a reminder's content into a ready-to-post Notification. buildNotification takes the
 * schedule's NotificationInfo and builds an Intent that opens SplashScreen, using an action taken
 * from the info's type. It wraps that Intent in a PendingIntent and fills a custom RemoteViews
 * layout with the info's icon, title, body and button text. Both go to a NotificationCompat
 * builder. The Notification is only built and returned here, never posted.
 */
package com.beltarix.pro.main.reminder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import notifications.NotificationInfo;
import app.analytics.AppHelper;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;

public class ReminderNotification {
    static Notification buildNotification(Context ctx,ReminderSchedule note) {
        NotificationInfo inf=note.getContent(ctx);
        Intent intent=new Intent(ctx, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Holds the PendingIntent flags. From Android 12 (S) a PendingIntent must declare
        // FLAG_MUTABLE or FLAG_IMMUTABLE, so FLAG_MUTABLE is added only there. FLAG_UPDATE_CURRENT
        // refreshes an existing matching PendingIntent in place instead of keeping its old Intent.
        int mutable=0;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            mutable=PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE;
        }
        else
        {
            mutable = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Intent.filterEquals compares actions. With request code 0 on every call, each distinct
        // action gets its own PendingIntent, while two notifications of the same type share one
        // and update it.
        intent.setAction(inf.type.getActionType());
        PendingIntent pendingIntent=PendingIntent.getActivity(ctx, 0, intent,
                mutable);

        // build custom content view
        RemoteViews large=new RemoteViews(Application.packageName,
                R.layout.notify_widget_layout);
        large.setImageViewBitmap(R.id.warning_image_view, AppHelper.drawableToBitmap(inf.icon));
        large.setTextViewText(R.id.title_text_view, inf.title);
        large.setTextViewText(R.id.description_text_view, inf.getBodyText());
        large.setTextViewText(R.id.btn_title, inf.buttonText);
        // build notification
        NotificationCompat.Builder builder=new NotificationCompat.Builder(ctx,
                "space.cleaner.junk_cleaner.notification")
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setLargeIcon(AppHelper.drawableToBitmap(inf.icon))
                .setContent(large)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setGroup("space.cleaner.REGULAR_NOTIF")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification=builder.build();
        return notification;
    }

}
