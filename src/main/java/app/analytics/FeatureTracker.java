package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each tool was last used, and whether an uninstall started from the app is under way.
 * ToolStatus reads the times to decide which tools the home screen suggests again.
 */
public class FeatureTracker {

    public enum FeatureType {
        JUNK_CLEANER,
        SPEED_BOOSTER,
        BATTERY_SAVER,
        LARGE_FILES,
        DUPLICATED_PHOTOS,
        NOTIFICATIONS_CLEANER,
        SUSPICIOUS_CHECK,
        THREATS_CHECK
    }

    private static final String STORAGE_NAME = "com.beltarix.pro.features";
    private static final String UNINSTALL_STARTED = "uninstall_started";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the current time as the feature's last use. A null context records nothing.
     */
    public static void track(Context context, FeatureType type) {
        if (context == null) return;
        preferences(context).edit().putLong(type.name(), System.currentTimeMillis()).apply();
    }

    public static void trackFeature(Context context, FeatureType type) {
        track(context, type);
    }

    public static void trackFeatureOpened(Context context, FeatureType type) {
        track(context, type);
    }

    public static void markUsed(Context context, FeatureType type) {
        track(context, type);
    }

    public static void recordFeatureUse(Context context, FeatureType type) {
        track(context, type);
    }

    /**
     * 0 when the feature was never used.
     */
    static long getLastUse(Context context, FeatureType type) {
        return preferences(context).getLong(type.name(), 0);
    }

    /**
     * Whether the battery saver suggestion may be shown, as the charging screen asks.
     */
    public static boolean isAllowed(Context context) {
        return ToolStatus.isBatterySaverNeeded(context);
    }

    /**
     * Set while an uninstall started from the app runs, so removals started here can be told apart.
     */
    public static void setUninstalling(Context context, boolean value) {
        if (context == null) return;
        preferences(context).edit().putBoolean(UNINSTALL_STARTED, value).apply();
    }

    public static void setUninstallPending(Context context, boolean value) {
        setUninstalling(context, value);
    }

    public static void setEnabled(Context context, boolean value) {
        setUninstalling(context, value);
    }
}
