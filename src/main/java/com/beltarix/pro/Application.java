package com.beltarix.pro;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.beltarix.pro.data.dao.ClipboardItemDao;
import com.beltarix.pro.data.dao.ClipboardMessageDatabase;
import com.beltarix.pro.nDaysPlan.dbModule.NDaysPlanDB;

/**
 * The app's Application: holds the app-wide context and names, and sets up what no merged library
 * manifest starts here (WorkManager).
 */
public class Application extends android.app.Application implements Configuration.Provider {

    public static String packageName;
    public static String APP_NAME;

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The N-days plan's database. */
    public NDaysPlanDB getDatabase() {
        return NDaysPlanDB.Companion.getDatabase(this);
    }

    /** The clipboard manager's history, in the clipboard database. */
    public ClipboardItemDao getClipboardHistory() {
        return ClipboardMessageDatabase.getInstance(this).clipboardDao();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        packageName = getPackageName();
        APP_NAME = getString(R.string.app_name);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
