/*
 * Static helpers shared across the app. They work out whether this launch is the first ever, the
 * first after an upgrade or a normal one by comparing the installed version code with one saved in
 * preferences, and they keep many flags and timestamps in SharedPreferences files. Other methods
 * scan installed non-system packages into OptimizableElement lists with storage sizes or memory
 * use, pick file-type icons from MIME types, format sizes and relative times, and check storage
 * and usage-access permissions. They also drive InfoNotificationService by sending it action
 * intents, most of them only after checking that it runs. The only static state is the start mode
 * cached by detectStartMode.
 */
package app.analytics;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.screen.control.ServiceCommand;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.infoNotification.retryInfoNotificationAlarm.AlarmUtils;
import com.beltarix.pro.infoNotification.InfoNotificationService;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.tallaLia.IJunkScanningProcessTxtListener;
import com.beltarix.pro.utils.CustomToast;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.PackageSize;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AppHelper {
    public static final String JUNK_DATECURRENT_DAY_DATE = "current_day_date";
    public static final String KEY_REFERRER_SENT = "is_ref_send_to_analytic";
    /**
     * Cached result of the last detectStartMode call. It stays NORMAL if detection never ran or
     * the package lookup failed.
     */
    private static StartMode startMode = StartMode.NORMAL;

    public enum StartMode {
        FIRST_TIME,
        FIRST_TIME_VERSION,
        NORMAL
    }

    /**
     * savedVersionCode is -1 when nothing was saved yet. Example: saved 41 and current 42 gives
     * FIRST_TIME_VERSION; saved 42 and current 42 gives NORMAL; saved 43 and current 42 falls
     * through to the log and NORMAL.
     */
    private static StartMode resolveStartMode(int currentVersionCode, int savedVersionCode) {
        if (savedVersionCode == -1) {
            return StartMode.FIRST_TIME;
        }
        if (savedVersionCode < currentVersionCode) {
            return StartMode.FIRST_TIME_VERSION;
        }
        if (savedVersionCode <= currentVersionCode) {
            return StartMode.NORMAL;
        }
        // Only reached when the saved code is higher than the installed one, as after a downgrade.
        logging.AppLogger.forTag("Utils").log(new StringBuilder("Current version code (").append(currentVersionCode).append(") is less then the one recognized on last startup (").append(savedVersionCode).append("). Defensively assuming normal app start.").toString());
        return StartMode.NORMAL;
    }

    public static void setShowDescNdays(boolean enable, SharedPreferences pref) {
        // commit writes synchronously, so the flag is on disk when this returns.
        pref.edit().putBoolean("show_desc_ndays", enable).commit();
    }

    /**
     * Call this before saveAppVersionCode at startup. Once the current code is saved, the saved
     * and current codes match and every later call yields NORMAL.
     */
    public static StartMode detectStartMode(Context context, SharedPreferences pref) {
        try {
            // A missing "1" key reads as -1, which resolveStartMode maps to FIRST_TIME.
            startMode = resolveStartMode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, pref.getInt("1", -1));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure startMode keeps its previous value, NORMAL unless an earlier call changed
            // it.
            logging.AppLogger.forTag("Utils").log("Unable to determine current app version from package manager. Defensively assuming normal app start.");
        }
        return startMode;
    }

    // The last seen version code is stored under the key "1"
    public static void saveAppVersionCode(Context context, SharedPreferences pref) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // commit, unlike apply, finishes the write before returning, so the next
            // detectStartMode sees this value.
            pref.edit().putInt("1", versionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            logging.AppLogger.forTag("Utils").log("Unable to determine current app version from package manager. Defensively assuming normal app start.");
        }
    }

    /**
     * Divides by 1024 while the value stays above 1024 and counts the steps to pick the unit.
     * Example: 1536 becomes 1.5 with "KB", and 3,221,225,472 becomes 3.0 with "GB". Exactly 1024
     * stays 1024 "B" because the test is <=, and negative sizes never enter the loop.
     */
    public static HumanReadableSize formatFileSize(long size) {
        int type = 0;
        double size_double = size;
        while (true) {
            if (size_double <= 1024.0d) {
                break;
            }
            type++;
            size_double /= 1024.0d;
        }
        String postfix;
        switch (type) {
            case 1:
                postfix = "KB";
                break;
            case 2:
                postfix = "MB";
                break;
            case 3:
                postfix = "GB";
                break;
            default:
                postfix = "B";
                break;
        }
        return new HumanReadableSize(size_double, postfix);
    }

    /**
     * Reports each package name to the visitor before measuring it, so a progress label can follow
     * the scan. When useFileEnumartaer is false, every element carries an all-zero PackageSize.
     * The pre-O path blocks the calling thread until the size callback arrives.
     */
    public static List<OptimizableElement> getInstalledAppElements(Context context, boolean useFileEnumartaer, @Nullable IJunkScanningProcessTxtListener visitor) {
        List<OptimizableElement> result = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(128)) {
            // Skips system packages and this app itself.
            if (!isSystemApp(applicationInfo) && !applicationInfo.packageName.equals(Application.packageName)) {
                if (visitor != null) {
                    visitor.onTextChanged(applicationInfo.packageName);
                }
                // Starts at zeros so that any failed size query below leaves a zero size instead
                // of aborting the scan.
                final PackageSize size = new PackageSize(0, 0, 0);
                if (useFileEnumartaer) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        StorageStatsManager storageManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        try {
                            // Any exception from the stats query is logged and the package keeps
                            // its zero size.
                            size.readStorageStats(storageManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, applicationInfo.packageName, Process.myUserHandle()));
                        } catch (Exception e) {
                            AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e);
                        }
                    } else {
                        // The semaphore has no permits, so acquire waits until the observer
                        // callback releases one.
                        final Semaphore semaphore = new Semaphore(0);
                        try {
                            // Hidden API before Android O, reached by reflection; waits for the callback
                            packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                                    .invoke(packageManager, applicationInfo.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                                    size.readPackageStats(stats);
                                    semaphore.release();
                                }
                            });
                            semaphore.acquire();
                        } catch (Exception e2) {
                            AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e2);
                        } finally {
                            semaphore.release();
                        }
                    }
                }
                // Holds lastUpdateTime, not the first install time, and stays 0 if the package
                // vanished during the scan.
                long installDate = 0;
                try {
                    installDate = packageManager.getPackageInfo(applicationInfo.packageName, 128).lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e3) {
                    AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e3);
                }
                // The icon can be null when loading it ran out of memory, and the description is
                // null for packages that declare none.
                result.add(new OptimizableElement(getAppIcon(packageManager, applicationInfo), applicationInfo.loadLabel(packageManager).toString(), (String) applicationInfo.loadDescription(packageManager), applicationInfo.packageName, size, true, installDate));
            }
        }
        return result;
    }

    /**
     * interval is in minutes. Example: 30 becomes 1,800,000 ms. A stored time of 0 (never shown)
     * always returns true.
     */
    public static boolean isTimeToShow(Context _context, long interval) {
        Date currentDate = new Date();
        long lastShowTime = getWidgetLastShowTime(_context);
        return currentDate.getTime() - lastShowTime >= interval * 60000L || lastShowTime == 0;
    }

    /**
     * apply writes asynchronously, but later reads in this process see the new value at once.
     */
    public static void saveWidgetLastShowTime(Context _context) {
        long lastShowTime = new Date().getTime();
        SharedPreferences.Editor editor = _context.getSharedPreferences("widget_ui_pref", 0).edit();
        editor.putLong("widget_last_show", lastShowTime);
        editor.apply();
    }

    public static long getWidgetLastShowTime(Context _context) {
        return _context.getSharedPreferences("widget_ui_pref", 0).getLong("widget_last_show", 0);
    }

    /**
     * Scales by densityDpi / 160. Example: at 480 dpi the factor is 3.0, so 10 dp gives 30 px.
     */
    public static float dpToPx(float valueInDp, Context context) {
        return valueInDp * (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
    }

    /**
     * Chooses an icon from the file's MIME type. Text, audio, image and video use their own icons,
     * and application subtypes are split into package, archive or document icons. Anything else
     * gets the unknown icon. A null context yields a plain 32x32 oval, because no resources can be
     * loaded.
     */
    public static Drawable getFileIcon(Context context, File file) {
        Resources resources;
        int i;
        String mimeType = getMimeType(file);
        String mimeTypePrimary = null;
        String mimeTypeSecondary = null;
        // A type without "/" leaves both parts null and so ends at the unknown icon.
        if (mimeType != null) {
            String[] mime = mimeType.split("/");
            if (mime.length > 1) {
                mimeTypePrimary = mime[0];
                mimeTypeSecondary = mime[1];
            }
        }
        if (!(mimeTypePrimary == null || mimeTypeSecondary == null || context == null)) {
            // Primary types not listed here, such as "font", leave the switch and fall through to
            // the unknown icon below.
            switch (mimeTypePrimary) {
                case "text":
                    resources = context.getResources();
                    i = R.drawable.text_file_type_icon;
                    return resources.getDrawable(i);
                case "audio":
                    resources = context.getResources();
                    i = R.drawable.music_file_type_icon;
                    return resources.getDrawable(i);
                case "image":
                    resources = context.getResources();
                    i = R.drawable.image_file_type_icon;
                    return resources.getDrawable(i);
                case "video":
                    resources = context.getResources();
                    i = R.drawable.video_file_type_icon;
                    return resources.getDrawable(i);
                case "application":
                    int c;
                    // Maps the subtype to a group code first. Example: "zip" gives 2 and the
                    // archive icon, while "pdf" gives -1 and the document icon.
                    switch (mimeTypeSecondary) {
                        case "vnd.android.package-archive":
                            c = 0;
                            break;
                        case "x-rar-compressed":
                            c = 1;
                            break;
                        case "zip":
                            c = 2;
                            break;
                        case "gzip":
                            c = 3;
                            break;
                        case "vnd.android.package":
                            c = 4;
                            break;
                        default:
                            c = -1;
                            break;
                    }
                    switch (c) {
                        case 0:
                        case 4:
                            resources = context.getResources();
                            i = R.drawable.application_file_type_icon;
                            return resources.getDrawable(i);
                        case 1:
                        case 2:
                        case 3:
                            resources = context.getResources();
                            i = R.drawable.archieve_file_type_icon;
                            return resources.getDrawable(i);
                        default:
                            resources = context.getResources();
                            i = R.drawable.document_file_type_icon;
                            return resources.getDrawable(i);
                    }
            }
        }
        // Reached when the MIME type is missing, has no subtype, or has an unlisted primary type.
        if (context != null) {
            resources = context.getResources();
            i = R.drawable.unknown_file_type_icon;
            return resources.getDrawable(i);
        }
        // Only reached with a null context, where no drawable resource can be loaded.
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(16777215);
        sd.setIntrinsicWidth(32);
        sd.setIntrinsicHeight(32);
        return sd;
    }

    @Nullable
    public static String getMimeType(File file) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (fileExtension != null) {
            // Returns null when the platform map has no type for the extension.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        return null;
    }

    public static CharSequence getRelativeDateTime(Context _context, long val) {
        // Times less than a day apart are shown in minutes or hours. Beyond a week, a numeric date
        // with the year is shown, and a time of day is appended.
        return DateUtils.getRelativeDateTimeString(_context, val, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    public static CharSequence getRelativeTime(Date date) {
        long now = System.currentTimeMillis();
        // Within one minute either way, in the past or the future, the fixed English text "just
        // now" is returned instead of a localized span.
        if (Math.abs(now - date.getTime()) > TimeUnit.MINUTES.toMillis(1)) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        }
        return "just now";
    }

    public static boolean hasStoragePermission(Context _context) {
        boolean hasAllFilesAccess = false;
        // On Android 11 and later, all-files access is enough by itself. Without it, the check
        // falls back to the write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasAllFilesAccess = hasAllFilesAccess();
        }
        // Below Android 6 the storage permission is granted at install, so the answer is always
        // true there.
        return hasAllFilesAccess ? true : Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : _context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Callers must check the SDK level first, as hasStoragePermission does.
     */
    @RequiresApi(api = 30)
    public static boolean hasAllFilesAccess() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Compares the stored local midnight with today's local midnight, and saves today's midnight
     * whenever it reports a new day. Because of this write, a second call on the same day returns
     * false. A stored value later than today's midnight, as after the clock was moved back,
     * returns false and is left unchanged.
     */
    public static boolean isNewDay(SharedPreferences pref) {
        boolean isNewDay = false;
        long saved_day_date = pref.getLong(JUNK_DATECURRENT_DAY_DATE, -1);
        Calendar current_day_date = Calendar.getInstance();
        current_day_date.setTimeInMillis(System.currentTimeMillis());
        current_day_date.set(Calendar.HOUR_OF_DAY, 0);
        current_day_date.set(Calendar.MINUTE, 0);
        current_day_date.set(Calendar.SECOND, 0);
        current_day_date.set(Calendar.MILLISECOND, 0);
        long day_date = current_day_date.getTimeInMillis();
        // The first call, or the first after resetDayDate, counts as a new day.
        if (saved_day_date == -1) {
            isNewDay = true;
            pref.edit().putLong(JUNK_DATECURRENT_DAY_DATE, day_date).commit();
        } else if (saved_day_date > day_date) {
            isNewDay = false;
        } else {
            // Rounding absorbs daylight-saving shifts. Example: a 23-hour gap is 82,800,000 ms, or
            // 0.958 days, which rounds to 1; the same day gives 0.
            long diff = Math.round(Math.abs(saved_day_date - day_date) / 86400000.0d);
            if (diff >= 1) {
                pref.edit().putLong(JUNK_DATECURRENT_DAY_DATE, day_date).commit();
            }
            if (diff >= 1) {
                isNewDay = true;
            }
        }
        return isNewDay;
    }

    public static void resetDayDate(SharedPreferences pref) {
        // Writing -1 makes the next isNewDay call return true.
        pref.edit().putLong(JUNK_DATECURRENT_DAY_DATE, -1).commit();
    }

    /**
     * The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, which
     * makes createBitmap throw, and only OutOfMemoryError is caught here, returning null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e);
            return null;
        }
    }

    public static boolean isSubscriptionClicked(Context context) {
        // Defaults to false until setSubscriptionClicked stores a value.
        return context.getSharedPreferences("com.beltarix.pro_addPermSettings", 0).getBoolean("issubscription_click", false);
    }

    public static void setSubscriptionClicked(Context context, boolean isSubscriptionClicked) {
        // This file is shared with setProductPurchased and getStoredSecret.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.beltarix.pro_addPermSettings", 0).edit();
        editor.remove("issubscription_click");
        editor.putBoolean("issubscription_click", isSubscriptionClicked);
        editor.apply();
    }

    public static void setProductPurchased(Context context, boolean isProductPurchased) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.beltarix.pro_addPermSettings", 0).edit();
        editor.remove("ispuduct_puchase");
        editor.putBoolean("ispuduct_puchase", isProductPurchased);
        editor.apply();
    }

    /**
     * Stores 1. getFppRequest returns -1 until this has been called.
     */
    public static void markFppRequested(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("fpp_request", 1);
        editor.apply();
    }

    /**
     * Returns false for a null context and for any error thrown while querying the app-op.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean result = false;
        if (context != null) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
                // MODE_DEFAULT (3) falls back to the permission, MODE_ALLOWED (0) grants access
                result = mode == AppOpsManager.MODE_DEFAULT ? context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED : mode == AppOpsManager.MODE_ALLOWED;
            } catch (Throwable th) {
            }
        }
        return result;
    }

    private static boolean isSystemApp(ApplicationInfo appInfo) {
        // Bit 1 is ApplicationInfo.FLAG_SYSTEM, which is also set for updated system apps.
        return (appInfo.flags & 1) != 0;
    }

    // Packages in the stopped state
    private static boolean isExcludedApp(ApplicationInfo appInfo) {
        return (appInfo.flags & 0x200000) != 0;
    }

    public static boolean isMetricIdSentToAnalytic(Context context) {
        // Defaults to false until setMetricIdSentToAnalytic stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_metric_id_send_to_analytic", false);
    }

    public static void setMetricIdSentToAnalytic(Context context, boolean res) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("is_metric_id_send_to_analytic");
        editor.putBoolean("is_metric_id_send_to_analytic", res);
        editor.apply();
    }

    public static void setRefSentToAnalytic(Context context, boolean res) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(KEY_REFERRER_SENT);
        editor.putBoolean(KEY_REFERRER_SENT, res);
        editor.apply();
    }

    public static boolean isRefSentToAnalytic(Context context) {
        // Defaults to false until setRefSentToAnalytic stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REFERRER_SENT, false);
    }

    public static void setInterstitialRunning(Context context, boolean isRunning) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("interstitial_running", isRunning);
        // commit writes to disk before returning, unlike the apply used by the neighbouring
        // setters.
        editor.commit();
    }

    public static boolean isInterstitialRunning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("interstitial_running", false);
    }

    public static void setAllToolsOptimized(Context context, boolean isOptimized) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("all_tools_optimized");
        editor.putBoolean("all_tools_optimized", isOptimized);
        editor.apply();
    }

    public static boolean isAllToolsOptimized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("all_tools_optimized", false);
    }

    /**
     * Only notifies a running service, so this never starts InfoNotificationService.
     */
    public static void clipboardNotifIfRunning(Context context) {
        if (isServiceRunning(context, InfoNotificationService.class)) {
            sendInfoNotificationAction(context, ServiceCommand.CAN_LISTEN_CLIPBOARD);
        }
    }

    public static boolean isClipboardNotifShown(Context context) {
        // Defaults to true when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clipboard_notif_show_message", true);
    }

    /**
     * The START action is sent only when the service is not running. The alarm is re-armed one
     * minute ahead on the elapsed-realtime clock on every call, even when the service already
     * runs.
     */
    public static void startInfoNotification(Context context) {
        if (!isServiceRunning(context, InfoNotificationService.class)) {
            sendInfoNotificationAction(context, ServiceCommand.START);
        }
        AlarmUtils.setAlarm(context, SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(1));
    }

    public static void unblockCleanNotif(Context context) {
        if (isServiceRunning(context, InfoNotificationService.class)) {
            sendInfoNotificationAction(context, ServiceCommand.UNBLOCK_CLEAN);
        }
    }

    /**
     * Cancels the alarm that startInfoNotification arms, even when the service was not running.
     */
    public static void stopInfoNotification(Context context) {
        if (isServiceRunning(context, InfoNotificationService.class)) {
            sendInfoNotificationAction(context, ServiceCommand.STOP);
        }
        AlarmUtils.cancelAlarm(context);
    }

    public static void refreshInfoNotificationIfRunning(Context context) {
        if (isServiceRunning(context, InfoNotificationService.class)) {
            sendInfoNotificationAction(context, ServiceCommand.REFRESH);
        }
    }

    /**
     * The intent action is the enum constant's name, such as "REFRESH". Any exception from
     * starting the service is swallowed, so callers get no signal of failure.
     */
    private static void sendInfoNotificationAction(Context context, ServiceCommand action) {
        Intent startIntent = new Intent(context, InfoNotificationService.class);
        startIntent.setAction(action.name());
        try {
            ContextCompat.startForegroundService(context, startIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the fully qualified class name against every running service the ActivityManager
     * reports.
     */
    public static boolean isServiceRunning(Context _context, Class<?> class_name) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (class_name.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The positive button opens the system usage-access settings and shows a hint toast. The
     * negative button only dismisses the dialog.
     */
    public static void showUsageAccessDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.usageAccessPermissionsRequestTitle).setMessage(R.string.usageAccessPermissionsRequestMessage).setPositiveButton(R.string.usageAccessPermissionsRequestPositiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                safedkStartActivity(context, new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                CustomToast.showUsageAccessToast(context);
            }
        }).setNegativeButton(R.string.usageAccessPermissionsRequestNegativeButton, null);
        builder.create().show();
    }

    public static boolean isOptionOneEnabled(Context context) {
        // The option getters read preference keys from string resources and default to true when
        // the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.main_settings_clipboard_key), true);
    }

    public static boolean isOptionTwoEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_install_state_key), true);
    }

    public static boolean isOptionThreeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.togglePowerStatePref), true);
    }

    public static boolean isOptionFourEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_uninstall_state_key), true);
    }

    public static boolean isOptionFiveEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.toggleAppLockerPref), true);
    }

    public static boolean isOptionSixEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_keep_notif_key), true);
    }

    public static boolean isRunningFromPush(Context context) {
        // Defaults to false until setRunningFromPush stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("running_from_push", false);
    }

    public static void setRunningFromPush(Context context, boolean isRunningFromPush) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("running_from_push");
        editor.putBoolean("running_from_push", isRunningFromPush);
        editor.apply();
    }

    /**
     * Returns true if any marker string appears in the build fingerprint, hardware, model,
     * manufacturer or product, or if any of the further property and operator checks holds. An
     * exception ends the scan and returns what was found up to that point.
     */
    public static boolean isEmulator() {
        List<String> EMULATOR_DEVICE = Arrays.asList(new String[]{"generic", "unknown", "goldfish", "ranchu", "google_sdk", "Emulator", "Android SDK built for x86", "Genymotion", "sdk_google", "google_sdk", "sdk", "sdk_x86", "vbox86p", "emulator", "simulator"});
        boolean emulatorFound = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            TelephonyManager tManager = (TelephonyManager) Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            for (String type : EMULATOR_DEVICE) {
                // The checks from the generic brand test onward do not depend on type, so they are
                // evaluated again on every pass of the loop.
                if (Build.FINGERPRINT.startsWith(type) || Build.HARDWARE.contains(type) || Build.MODEL.contains(type) || Build.MANUFACTURER.contains(type) || Build.PRODUCT.contains(type) || ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT) || getSystemProperty(systemProperties, "ro.kernel.qemu").equalsIgnoreCase("1") || Objects.equals(tManager.getSimOperatorName(), "Android") || Objects.equals(tManager.getNetworkOperatorName(), "Android"))) {
                    emulatorFound = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emulatorFound;
    }

    private static String getSystemProperty(Class<?> systemProperties, String propity) throws Exception {
        // Calls the static get(String) method by reflection, passing the class as the receiver.
        return (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{propity});
    }

    /**
     * Below Android 5.1, it lists running processes that use memory and records each one's PID and
     * total PSS. From 5.1 on, it lists installed apps that are not stopped and records the size of
     * each APK file. Both paths skip system apps, this app and entries whose value is 0.
     */
    public static List<OptimizableElement> getOptimizableApps(Context context) {
        final List<OptimizableElement> optimizableApps = new ArrayList<>();
        ActivityManager _activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : _activityManager.getRunningAppProcesses()) {
                PackageManager pm2 = context.getPackageManager();
                // For a shared user ID this name may not be a package, and the failed lookup is
                // caught and logged below.
                String pkgName2 = pm2.getNameForUid(runningAppProcessInfo.uid);
                try {
                    ApplicationInfo appInfo = pm2.getApplicationInfo(pkgName2, 0);
                    if (!isSystemApp(appInfo) && !pkgName2.equals(Application.packageName)) {
                        Debug.MemoryInfo[] memoryInfo = _activityManager.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid});
                        long mem_used2 = 0;
                        if (memoryInfo.length > 0) {
                            // getTotalPss reports kilobytes.
                            mem_used2 = memoryInfo[0].getTotalPss();
                        }
                        if (mem_used2 > 0) {
                            optimizableApps.add(new OptimizableElement(getAppIcon(pm2, appInfo), appInfo.loadLabel(pm2).toString(), "", appInfo.packageName, Integer.valueOf(runningAppProcessInfo.pid), mem_used2, true));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e);
                }
            }
        } else {
            for (ApplicationInfo appInfo2 : context.getPackageManager().getInstalledApplications(128)) {
                if (!isExcludedApp(appInfo2) && !isSystemApp(appInfo2) && !appInfo2.packageName.equals(Application.packageName)) {
                    // File.length returns 0 for a missing or unreadable APK, so such apps are
                    // dropped by the check below.
                    long mem_used = new File(appInfo2.publicSourceDir).length();
                    if (mem_used > 0) {
                        optimizableApps.add(new OptimizableElement(getAppIcon(context.getPackageManager(), appInfo2), (String) appInfo2.loadLabel(context.getPackageManager()), "", appInfo2.packageName, mem_used, true, null));
                    }
                }
            }
        }
        return optimizableApps;
    }

    public static List<String> getLockedApps(Context ctx) {
        // Every key in this preferences file counts as a locked package. Their order is
        // unspecified because getAll returns a map.
        return new ArrayList<>(ctx.getSharedPreferences("com.beltarix.pro.lockedApp", 0).getAll().keySet());
    }

    /**
     * Returns null when loading the icon runs out of memory.
     */
    public static Drawable getAppIcon(PackageManager packagemanager, ApplicationInfo packageInfo) {
        Drawable drawable = null;
        try {
            drawable = packageInfo.loadIcon(packagemanager);
        } catch (OutOfMemoryError e) {
            AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e);
        }
        return drawable;
    }

    public static String getStoredSecret(@Nullable Context sCon) {
        if (sCon != null) {
            // A null context returns the same default as a missing key.
            return sCon.getSharedPreferences("com.beltarix.pro_addPermSettings", 0).getString("asdjkn324mkl#@", "");
        }
        return "";
    }

    public static long getLastInterstitialTime(Context _context) {
        // Returns 0 until resetInterstitialTime has stored a time.
        return _context.getSharedPreferences("com.beltarix.pro_interstitial", 0).getLong("last_show_time", 0);
    }

    public static void resetInterstitialTime(Context _context) {
        SharedPreferences.Editor editor = _context.getSharedPreferences("com.beltarix.pro_interstitial", 0).edit();
        editor.remove("last_show_time");
        // Stores the current wall-clock time in milliseconds.
        editor.putLong("last_show_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Opening a file in another app's viewer sends this app to the background. Restarting the
     * interstitial clock keeps the app-open ad's two-minute gap from showing an ad on the way back.
     */
    public static void onExternalViewerOpened(Context context) {
        resetInterstitialTime(context);
    }

    public static void markSppRequested(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores 1. getSppRequest returns -1 until this has been called.
        editor.putInt("spp_request", 1);
        editor.apply();
    }

    public static int getFppRequest(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("fpp_request", -1);
    }

    public static int getSppRequest(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("spp_request", -1);
    }

    /**
     * Writes a log line before starting the activity, and silently ignores a null intent.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
