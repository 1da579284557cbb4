package app.analytics;

import android.content.Context;

/**
 * Which tools the home screen suggests: a tool is needed again once it has not been used for
 * six hours, or was never used.
 */
public class ToolStatus {

    private static final long TOOL_PERIOD = 6 * 60 * 60 * 1000L;

    private static boolean isNeeded(Context context, FeatureTracker.FeatureType type) {
        return System.currentTimeMillis() - FeatureTracker.getLastUse(context, type) > TOOL_PERIOD;
    }

    public static boolean isBatterySaverNeeded(Context context) {
        return isNeeded(context, FeatureTracker.FeatureType.BATTERY_SAVER);
    }

    public static boolean isTallaLiaNeeded(Context context) {
        return isNeeded(context, FeatureTracker.FeatureType.JUNK_CLEANER);
    }

    public static boolean isLargeFilesNeeded(Context context) {
        return isNeeded(context, FeatureTracker.FeatureType.LARGE_FILES);
    }

    public static boolean isSuspiciousCheckNeeded(Context context) {
        return isNeeded(context, FeatureTracker.FeatureType.SUSPICIOUS_CHECK);
    }

    public static boolean isThreatsCheckNeeded(Context context) {
        return isNeeded(context, FeatureTracker.FeatureType.THREATS_CHECK);
    }
}
