package com.beltarix.pro.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.beltarix.pro.R;

/**
 * Asks the user to exempt the app from battery optimization, so its reminders and notification
 * keep running.
 */
public class BatteryOptimizationUtil {

    /**
     * Null when the app is already exempt or no settings screen can take the request. The
     * positive button opens that screen and then calls onPositive; the negative button calls
     * onNegative.
     */
    @Nullable
    public static AlertDialog getBatteryOptimizationDialog(final Context context,
                                                           @Nullable final DialogInterface.OnClickListener onPositive,
                                                           @Nullable final Runnable onNegative) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return null;
        }
        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.batteryOptimizationTitle)
                .setMessage(R.string.batteryOptimizationMessage)
                .setPositiveButton(R.string.batteryOptimizationPositiveButton, (dialog, which) -> {
                    context.startActivity(intent);
                    if (onPositive != null) onPositive.onClick(dialog, which);
                })
                .setNegativeButton(R.string.batteryOptimizationNegativeButton, (dialog, which) -> {
                    if (onNegative != null) onNegative.run();
                })
                .create();
    }
}
