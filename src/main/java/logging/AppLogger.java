package logging;

import android.util.Log;

import java.util.Locale;

/**
 * Tagged debug logging over android.util.Log: AppLogger.tag("AdsModule").log("..."). The messages may
 * carry String.format arguments ("onResume: %s", name).
 */
public class AppLogger {

    private static final String DEFAULT_TAG = "#CLEANER";

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag != null ? tag : DEFAULT_TAG;
    }

    public static AppLogger tag(String tag) {
        return new AppLogger(tag);
    }

    public static AppLogger get(String tag) {
        return tag(tag);
    }

    public static AppLogger withTag(String tag) {
        return tag(tag);
    }

    public static AppLogger forTag(String tag) {
        return tag(tag);
    }

    public static AppLogger logger(String tag) {
        return tag(tag);
    }

    public static AppLogger getLogger(String tag) {
        return tag(tag);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(Locale.US, message, args);
    }

    public void log(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void d(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void e(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
