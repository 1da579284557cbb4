/*
 * Holds one shared logger that sends button events to the analytics tracker and writes timestamped
 * debug lines to the Android log. log and logException take the class tag from the caller object
 * and pass it to writeLog. logEvent reports the event key's text, such as "main_menu: boost",
 * using the application-wide context rather than the one passed in.
 */
package app.analytics.events;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.analytics.AnalyticsTracker;

import com.beltarix.pro.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AppLogger {

    private static final AppLogger INSTANCE = new AppLogger();

    private File logFile;

    private AppLogger() {
        logFile = new File(String.format(Locale.US, "%s%s%s.log", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, Application.APP_NAME));
    }

    public static AppLogger getInstance() {
        synchronized (INSTANCE) {
            return INSTANCE;
        }
    }

    public void logEvent(Context context, ButtonEvent event) {
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), event.getKey().toString(), null, false);
    }

    public void writeLog(Class clz, LogLevel level, String message) {
        Log.d("#CLEANER", String.format(Locale.US, "[%s\t%s\t%s] %s", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), clz.getSimpleName(), level.name(), message));
    }

    public void log(Object o, LogLevel logLevel, String message) {
        writeLog(o.getClass(), logLevel, message);
    }

    public void logException(Object o, LogLevel level, Throwable th) {
        // Arrays.toString turns the stack trace into one bracketed list, so the whole trace goes
        // into a single log entry after the exception message.
        writeLog(o.getClass(), level, String.format(Locale.US, "%s\n%s", th.getLocalizedMessage(), Arrays.toString(th.getStackTrace())));
    }
}
