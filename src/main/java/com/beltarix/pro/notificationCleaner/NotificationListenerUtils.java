/*
 * Static helpers for the notification listener: a key builder, a check for listener access, and a
 * dialog that leads the user to the listener settings screen.
 */
package com.beltarix.pro.notificationCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.beltarix.pro.R;
import com.safedk.android.utils.Logger;

import java.util.Locale;

public class NotificationListenerUtils {
    static String buildKey(Notification n) {
        // Puts an underscore after the package name, then the post time and id with no separator.
        // Package "a", time 15 and id 3 give "a_153".
        return String.format(Locale.US, "%s_%d%d", n.packageName, n.postTime, n.id);
    }

    public static boolean isListenerEnabled(Context context) {
        // The setting lists enabled listener components. A substring match on the package name
        // counts as enabled, and a null value counts as not enabled.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners != null) {
            return listeners.contains(context.getPackageName());
        }
        return false;
    }

    private static void openListenerSettings(Context context, DialogInterface dialog, int which) {
        // From API 22 the Settings constant is used. Below that, the same action is given as a
        // literal string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            safedkContextStartActivity(context, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            safedkContextStartActivity(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    static void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notification_access_title)
                .setMessage(R.string.notification_access_description)
                .setPositiveButton(R.string.notification_access_confirm, (dialog, which) -> openListenerSettings(context, dialog, which))
                .setNegativeButton(R.string.notification_access_reject, null);
        builder.create().show();
    }

    /**
     * Logs a debug line, ignores a null intent, and otherwise starts the activity from the given
     * context.
     */
    public static void safedkContextStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
