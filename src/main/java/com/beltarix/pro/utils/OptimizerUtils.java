package com.beltarix.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each tool last ran, and whether an app removal was started from the app.
 */
public class OptimizerUtils {

    public enum CleanType {
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        LARGE_FILES,
        DUPLICATED_PHOTOS
    }

    private static final String STORAGE_NAME = "com.beltarix.pro.optimizer";
    private static final String WE_REMOVE_APP = "we_remove_app";
    /**
     * The battery saver banner comes back this long after the last battery saver run: 6 hours.
     */
    private static final long BATTERY_SAVER_BANNER_PERIOD = 6 * 60 * 60 * 1000L;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static void setLastCleanCheck(Context context, CleanType type) {
        if (context == null) return;
        preferences(context).edit().putLong(type.name(), System.currentTimeMillis()).apply();
    }

    private static long getLastCleanCheck(Context context, CleanType type) {
        return preferences(context).getLong(type.name(), 0);
    }

    public static boolean ifNeedBatterSaverBanner(Context context) {
        return System.currentTimeMillis() - getLastCleanCheck(context, CleanType.BATTERY_SAVER)
                > BATTERY_SAVER_BANNER_PERIOD;
    }

    /**
     * Set while the app manager uninstalls apps, so removals started here can be told apart.
     */
    public static void setWeRemoveApp(Context context, boolean value) {
        if (context == null) return;
        preferences(context).edit().putBoolean(WE_REMOVE_APP, value).apply();
    }
}
