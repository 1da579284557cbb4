/*
 * A single shared logger that sends user events to AppMetrica and writes formatted log lines to
 * Logcat. writeLog stamps each message with the time, the caller's simple class name and the
 * level, then prints it with Log.d. It then makes sure the log file exists and records ERROR and
 * UNCAUGHT lines as exceptions in Firebase Crashlytics. The Object overloads take the class from
 * the instance. For a Throwable, they build the message from its localized message and stack
 * trace.
 */
package com.beltarix.pro.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarix.pro.Application;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final String EVENT_TAG = "user_action_event";

    private static final String LOG_TAG = "#CLEANER";

    private File logFile;

    private static final Logger instance = new Logger();

    private Logger() {
        // The path is the external storage root, then the separator, then Application.APP_NAME plus
        // ".log".
        logFile = new File(String.format(Locale.US, "%s%s%s.log", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, Application.APP_NAME));
    }

    public static Logger get() {
        synchronized (instance) {
            return instance;
        }
    }

    public void writeEvent(Context context, Event event) {
        YandexMetrica.reportEvent(event.get().toString());
    }

    public void writeLog(Class clazz, LogLevel level, String message) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        String log = String.format(Locale.US, "[%s\t%s\t%s] %s", formatter.format(new Date(System.currentTimeMillis())), clazz.getSimpleName(), level.name(), message);
        Log.d(LOG_TAG, log);
        try {
            // Crashlytics reporting happens only when the file already exists or createNewFile
            // succeeds. If creation returns false, an error is logged instead. An IOException is
            // printed and swallowed.
            if ((logFile.exists() || logFile.createNewFile())) {
                if (level == LogLevel.ERROR || level == LogLevel.UNCAUGHT) {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(log));
                }
            } else {
                Log.e(LOG_TAG, "Could not create log file");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeLog(Object object, LogLevel level, String message) {
        writeLog(object.getClass(), level, message);
    }

    public void writeLog(Object object, LogLevel level, Throwable throwable) {
        // Arrays.toString puts the stack frames after a newline as one bracketed, comma-separated
        // list.
        writeLog(object.getClass(), level, String.format(Locale.US, "%s\n%s", throwable.getLocalizedMessage(), Arrays.toString(throwable.getStackTrace())));
    }
}
