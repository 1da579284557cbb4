package com.beltarix.pro.notificationCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.beltarix.pro.R;

import java.util.Locale;

public class NotificationUtils {
    /**
     * Secure setting that lists the notification listener components the user has enabled.
     */
    private static final String NOTIFICATION_LISTENERS_PERMISSION_OPTION = "enabled_notification_listeners";

    /*
     * Returns true if notifications permissions were granted to the app
     */
    public static boolean hasNotificationsPermissions (Context context){
        // Returns null when no listener is enabled at all, which the next line treats as not
        // granted.
        String settingValue = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS_PERMISSION_OPTION);
        // Substring match of the package name against the whole setting value, not a parse of its
        // entries.
        return settingValue!= null && settingValue.contains(context.getPackageName());
    }

    /*
     * Shows an explanation dialog and links the user to Android settings screen where they can grant notification access permissions
     */
    static void showPermissionsDialog (Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notificationCleanerPermissionsRequestTitle)
               .setMessage(R.string.notificationCleanerPermissionsRequestMessage)
               .setPositiveButton(R.string.notificationCleanerPermissionsRequestPositiveButton, (dialogInterface, i) -> {
                   // The Settings constant only exists from API 22; older releases get the same
                   // action as a literal string.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                       context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                   } else {
                       context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                   }
               })
               .setNegativeButton(R.string.notificationCleanerPermissionsRequestNegativeButton, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. Example: package "pkg",
     * postTime 1000, id 5 gives "pkg_10005".
     */
    static String getNotificationIdentifier (Notification notification) {
        return String.format(Locale.US,"%s_%d%d",notification.packageName, notification.postTime, notification.id);
    }
}
