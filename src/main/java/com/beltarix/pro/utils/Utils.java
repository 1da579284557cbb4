/*
 * Collects static helpers for size and density conversion, permission checks, file icon lookup,
 * listing of installed and running third-party apps with their sizes, and many SharedPreferences
 * getters and setters. Stored state is spread over the default preferences (feature toggles,
 * banner, consent), a private settings store (prompt counters, purchase and subscription flags,
 * the lock pattern), a locked-app store keyed by package name, and stores also used by other
 * features (cleared-element times, reminder times). The service helpers all go through
 * doInfoNotificationService, which sends one ServiceAction to InfoNotificationService as a
 * foreground-service start. Every helper except startInfoNotificationService sends only when the
 * service is already running. GoToSettings combines counters and timestamps from two stores into a
 * single yes-or-no decision about showing the settings prompt.
 */
package com.beltarix.pro.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.ironsource.mediationsdk.IronSource;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.infoNotification.InfoNotificationService;
import com.beltarix.pro.infoNotification.ServiceAction;
import com.beltarix.pro.infoNotification.retryInfoNotificationAlarm.AlarmUtils;
import com.beltarix.pro.tallaLia.IJunkScanningProcessTxtListener;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.unity3d.ads.metadata.MetaData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no instance state, so the public constructor has nothing to
 * set up.
 */
public class Utils
{
    /**
     * Key in the private settings store for the subscription-click flag. It is public so other
     * code reads and writes the same key as isSubscriptionClick and setSubscriptionClick.
     */
    public static final String isSubscriptionClick = "issubscription_click";
    /**
     * Key in the private settings store for the purchase flag used by isProductPurchase and
     * setProductPurchase.
     */
    public static final String isPuductPuchase = "ispuduct_puchase";
    /**
     * Fifteen minutes in milliseconds (900,000). getSizeRunningApps leaves out a package whose
     * cleared timestamp is newer than this.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 15 * 60 * 1000;
    /**
     * Name of the store whose keys are the locked package names. The stored values are never read.
     */
    private static final String LOCKED_APP_STORAGE_NAME = "com.beltarix.pro.lockedApp";
    /**
     * Default-preferences key for the flag that isRefSendToAnalytic reads.
     */
    private static final String IS_REF_SEND_TO_ANALYTIC = "is_ref_send_to_analytic";
    /**
     * Default-preferences key for the consent flag. setupMediationNetwork writes it through
     * setConsentStatus, and getConsentStatus reads it.
     */
    private static final String IS_PERSONALIZED = "is_personalized";
    /**
     * Preference key, not a pattern value, under which the lock pattern string is stored in the
     * private settings store.
     */
    private static final String PASSWORD_KEY = "asdjkn324mkl#@";
    /**
     * Private store shared by the settings-prompt counters, the purchase and subscription flags,
     * and the lock pattern.
     */
    private static final String ADDITIONAL_PERM_SETTINGS_STORAGE_NAME = "com.beltarix.pro_addPermSettings";
    private static final String isGoToSettings = "go_to_settings";
    private static final String goToSettingsCount = "go_to_settings_count";
    private static final String messageFrequency = "message_frequency";
    /**
     * Equals 21,600,000 ms. GoToSettings compares the time since setMessageFrequency last ran
     * against it.
     */
    private static final long messageFrequencyTime =
            (long) 6 * 60 * 60000;//период между следующим показом инфо сообщения / 6 часов

    public Utils() {
    }

    /**
     * Divides by 1024 while the value is strictly greater than 1024, counting the steps to pick a
     * unit. For example, 1,572,864 bytes becomes 1536 after one step and 1.5 after two, giving 1.5
     * MB. Exactly 1024 bytes stays 1024 B.
     */
    public static HumanReadableSize convertHumanReadableBytes(long byteSize) {
        double tmp = byteSize;
        int idx = 0;
        while (tmp > 1024) {
            tmp /= 1024;
            idx++;
        }
        String measureUnit;
        // The step count selects the label, and tmp has already been divided by 1024 that same
        // number of times.
        switch (idx) {
            case 3:
                measureUnit = "GB";
                break;
            case 2:
                measureUnit = "MB";
                break;
            case 1:
                measureUnit = "KB";
                break;
            case 0:
            default:
                measureUnit = "B";
        }

        return new HumanReadableSize(tmp, measureUnit);
    }

    /**
     * Android's baseline density is 160 dpi, so the factor is densityDpi / 160. At 480 dpi the
     * factor is 3, and 90 px becomes 30 dp. The result is not rounded.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp with the same factor: at 480 dpi, 10 dp gives 30 px. The result
     * is unrounded, so callers needing whole pixels must round it themselves.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Reports write access to shared storage. On Android 11 and later, all-files access is enough.
     * Otherwise the runtime WRITE_EXTERNAL_STORAGE grant decides on Android 6 and later. Below
     * Android 6 that permission is granted at install, so the method returns true.
     */
    public static boolean hasExtStorageWritePermission(Context context) {
        // The SDK check comes first, so Environment.isExternalStorageManager, an Android 11 API,
        // is never called on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasAllFilesPermission()) {
            return true;
        }
        // On Android 11 and later without all-files access, execution still reaches this legacy
        // permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static boolean hasStatsPermissions(Context context) {
        boolean allowed = false;
        if (context != null) {
            try {
                AppOpsManager appOps = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                if (mode == AppOpsManager.MODE_DEFAULT) {
                    allowed = (context.checkCallingOrSelfPermission(Manifest.permission
                            .PACKAGE_USAGE_STATS)
                            == PackageManager.PERMISSION_GRANTED);
                } else {
                    allowed = (mode == AppOpsManager.MODE_ALLOWED);
                }
            } catch (Throwable ignored) {
            }
        }

        return allowed;
    }

    /**
     * Environment.isExternalStorageManager exists only from Android 11.
     * hasExtStorageWritePermission reaches it only behind that SDK check.
     */
    public static boolean hasAllFilesPermission() {
        return Environment.isExternalStorageManager();
    }

    /**
     * The positive button opens the system usage-access settings screen and then shows a guiding
     * toast. The negative button only dismisses. An AlertDialog needs a context that can show
     * windows, such as an Activity.
     */
    public static void showPermissionsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.usageAccessPermissionsRequestTitle).setMessage(R.string
                .usageAccessPermissionsRequestMessage).setPositiveButton(R.string
                .usageAccessPermissionsRequestPositiveButton, (dialog, which) -> {
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            CustomToast.showUsageAccessToast(context);
        }).setNegativeButton(R.string.usageAccessPermissionsRequestNegativeButton, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Nullable
    public static String getFileMimeType(File file) {
        // The extension is taken from the file's URI string. MimeTypeMap returns null for
        // extensions it does not know, so callers must handle a null result.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return null;
    }

    /**
     * Maps the MIME major type to an icon. For application types, the minor type separates
     * installers, archives and other documents. Unknown extensions, types without a slash, and
     * unhandled major types all end with the unknown-file icon below.
     */
    public static Drawable getFileIcon(Context context, File file) {
        String type = getFileMimeType(file);
        Drawable icon = null;
        if (type != null) {
            // For example, application/zip splits into application and zip and picks the archive
            // icon, while text/plain only needs its major part.
            String[] typeParts = type.split("/");
            String major = null;
            String minor = null;
            if (typeParts.length > 1) {
                major = typeParts[0];
                minor = typeParts[1];
            }

            if ((major != null) && (minor != null)) {
                switch (major) {
                    case "text":
                        icon = context.getResources()
                                .getDrawable(R.drawable.text_file_type_icon);
                        break;
                    case "image":
                        icon = context.getResources().getDrawable(R.drawable.image_file_type_icon);
                        break;
                    case "audio":
                        icon = context.getResources().getDrawable(R.drawable.music_file_type_icon);
                        break;
                    case "video":
                        icon = context.getResources().getDrawable(R.drawable.video_file_type_icon);
                        break;
                    case "application":
                        switch (minor) {
                            // Android app installer
                            case "vnd.android.package-archive":
                            case "vnd.android.package":
                                icon = context.getResources()
                                        .getDrawable(R.drawable.application_file_type_icon);
                                break;
                            // Archives
                            case "x-rar-compressed":
                            case "zip":
                            case "gzip":
                                icon = context.getResources()
                                        .getDrawable(R.drawable.archieve_file_type_icon);
                                break;
                            default:
                                // Any other application type is shown as a document.
                                icon = context.getResources()
                                        .getDrawable(R.drawable.document_file_type_icon);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.unknown_file_type_icon);
        }

        return icon;
    }

    /**
     * Loading a large icon can exhaust memory. That error is logged and null is returned, so every
     * caller must accept a null logo.
     */
    public static Drawable getPackageLogo(PackageManager manager, ApplicationInfo info) {
        Drawable logo = null;
        try {
            logo = info.loadIcon(manager);
        } catch (OutOfMemoryError e) {
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
        }

        return logo;
    }

    /**
     * Builds one OptimizableElement per installed non-system package other than this app, holding
     * its label, icon, description, size and last update time. With isReloadSizeEnabled, each
     * package's size lookup runs synchronously, so the whole call can block the calling thread for
     * a long time.
     */
    @SuppressWarnings("ConstantConditions")
    public static List<OptimizableElement> getInstalledApps(Context context,
            boolean isReloadSizeEnabled, @Nullable IJunkScanningProcessTxtListener listener) {
        List<OptimizableElement> appContainer = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> installedAppsPackages = packageManager.getInstalledApplications
                (PackageManager.GET_META_DATA);
        for (ApplicationInfo aInfo : installedAppsPackages) {
            // System apps and this app's own package are excluded.
            if (!isAppSystem(aInfo) && !aInfo.packageName.equals(Application.packageName)) {
                String appName = aInfo.loadLabel(packageManager).toString();
                Drawable appLogo = getPackageLogo(packageManager, aInfo);
                // loadDescription returns the app's description text, which an app may leave
                // unset, so description can be null.
                String description = (String) aInfo.loadDescription(packageManager);

                // The listener receives each package name before its size is read, so it can show
                // which package is being processed.
                if (listener != null) {
                    listener.onTextChanged(aInfo.packageName);
                }

                // Sizes start at zero, so a package whose lookup is skipped or fails still gets an
                // element with zero sizes.
                final PackageSize packageSize = new PackageSize(0, 0, 0);
                if (isReloadSizeEnabled) {
                    // Before Android 8 there is no public per-package size API, so the hidden
                    // PackageManager.getPackageSizeInfo is found and called by reflection, with an
                    // observer as the callback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // With zero permits, acquire below blocks until the observer's callback
                        // releases one. This turns the asynchronous callback into a synchronous
                        // read.
                        final Semaphore dataWaiting = new Semaphore(0);

                        try {
                            Method getPackageSizeInfo = packageManager.getClass().getMethod
                                    ("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                            // Method invocation
                            getPackageSizeInfo.invoke(packageManager, aInfo.packageName, new
                                    IPackageStatsObserver.Stub() {
                                        @Override
                                        public void onGetStatsCompleted(PackageStats pStats,
                                                boolean succeeded) {
                                            // The observer fills the shared packageSize before
                                            // releasing the permit, so the values are in place
                                            // once acquire returns.
                                            packageSize.readPackageStats(pStats);

                                            dataWaiting.release();
                                        }
                                    });

                            // Wait until the data is actually obtained
                            dataWaiting.acquire();
                        } catch (Exception e) {
                            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                        } finally {
                            dataWaiting.release();
                        }
                    } else {
                        // From Android 8, StorageStatsManager returns the sizes synchronously for
                        // the default storage volume and the current user.
                        StorageStatsManager storageStatsManager = (StorageStatsManager) context
                                .getSystemService(Context.STORAGE_STATS_SERVICE);

                        try {
                            StorageStats storageStats = storageStatsManager
                                    .queryStatsForPackage(StorageManager.UUID_DEFAULT,
                                            aInfo.packageName, android.os.Process.myUserHandle());
                            // Any exception from the query is logged, and the zero sizes set above
                            // remain.
                            packageSize.readStorageStats(storageStats);
                        } catch (Exception e) {
                            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                        }
                    }
                }

                // Stays 0 if the package cannot be found between listing and this lookup.
                long lastUpdated = 0;
                try {
                    PackageInfo pInfo = packageManager.getPackageInfo(aInfo.packageName, PackageManager
                            .GET_META_DATA);
                    lastUpdated = pInfo.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException ex) {
                    Logger.get().writeLog(Utils.class, LogLevel.ERROR, ex);
                }

                OptimizableElement appInfo = new OptimizableElement(appLogo, appName, description,
                        aInfo.packageName, packageSize, true, lastUpdated);

                appContainer.add(appInfo);
            }
        }

        return appContainer;
    }

    /**
     * Lists third-party apps treated as running; elements with size 0 are left out. Before Android
     * 5.1 it walks the running processes and uses each process's total PSS memory as the size.
     * From 5.1 on it lists installed apps that are not in the stopped state and uses the APK file
     * length instead.
     */
    public static List<OptimizableElement> getRunningApps(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<OptimizableElement> appList = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                // The process uid is mapped back to a package name. If that name cannot be
                // resolved, NameNotFoundException is logged and the process is skipped.
                String packageName = packageManager.getNameForUid(processInfo.uid);
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (!isAppSystem(appInfo) && !packageName.equals(Application.packageName)) {
                        Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(new int[]{
                                processInfo.pid});
                        long appSize = 0;

                        if (memoryInfo.length > 0) {
                            // getTotalPss reports kilobytes, so sizes on this branch are in a
                            // different unit from the byte-based APK length on the newer branch.
                            appSize = memoryInfo[0].getTotalPss();
                        }

                        if (appSize > 0) {
                            Drawable appLogo = getPackageLogo(packageManager, appInfo);
                            String appName = appInfo.loadLabel(packageManager).toString();

                            OptimizableElement elem = new OptimizableElement(appLogo, appName, "",
                                    appInfo.packageName, processInfo.pid, appSize, true);
                            appList.add(elem);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                }
            }
        } else {
            for (ApplicationInfo aInfo : context.getPackageManager().getInstalledApplications
                    (PackageManager.GET_META_DATA)) {
                // FLAG_STOPPED marks apps that have not run since install or since a force stop,
                // so the remaining apps approximate those that may be running.
                if (!isAppStopped(aInfo) && !isAppSystem(aInfo) && !aInfo.packageName.equals
                        (Application.packageName)) {
                    // publicSourceDir is the APK path. File.length returns 0 for a file that
                    // cannot be read, which drops the app through the size check.
                    long appSize = new File(aInfo.publicSourceDir).length();

                    if (appSize > 0) {
                        Drawable appLogo = getPackageLogo(packageManager, aInfo);
                        String appName = aInfo.loadLabel(packageManager).toString();

                        OptimizableElement elem = new OptimizableElement(appLogo, appName, "",
                                aInfo.packageName, appSize, true, null);
                        appList.add(elem);
                    }
                }
            }
        }

        return appList;
    }

    /**
     * Sums the same sizes as getRunningApps without building elements. It also skips any package
     * whose timestamp in the cleared-elements store falls within the last
     * APP_CLEANED_STATE_TIMEOUT. A package with no stored timestamp reads as 0, so it is always
     * counted.
     */
    public static long getSizeRunningApps(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        // MODE_MULTI_PROCESS asks the framework to reload the file, so timestamps written from
        // another process are seen.
        SharedPreferences sharedPreferences = context.getSharedPreferences
                ("space.cleaner.speed_booster.cleared_elements", Context.MODE_MULTI_PROCESS);
        long currentDate = System.currentTimeMillis();
        long totalSize = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                String packageName = packageManager.getNameForUid(processInfo.uid);

                // Example: for a package cleared at time T, the check fails until the current time
                // passes T + 900,000 ms, and only then is its size added again.
                if ((sharedPreferences.getLong(packageName, 0) + APP_CLEANED_STATE_TIMEOUT) <
                        currentDate) {
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                        if (!isAppSystem(appInfo) && !packageName.equals(Application.packageName)) {
                            Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(new int[]{
                                    processInfo.pid});
                            long appSize = 0;

                            if (memoryInfo.length > 0) {
                                appSize = memoryInfo[0].getTotalPss();
                            }

                            totalSize += appSize;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        } else {
            for (ApplicationInfo aInfo : context.getPackageManager().getInstalledApplications
                    (PackageManager.GET_META_DATA)) {
                if (((sharedPreferences.getLong(aInfo.packageName, 0) + APP_CLEANED_STATE_TIMEOUT) <
                        currentDate)) {
                    if (!isAppStopped(aInfo) && !isAppSystem(aInfo) && !aInfo.packageName.equals
                            (Application.packageName)) {
                        // Same APK-length measure as getRunningApps, so on this branch the total
                        // is in bytes.
                        long appSize = new File(aInfo.publicSourceDir).length();
                        totalSize += appSize;
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. On out-of-memory, the
     * error is logged and null is returned.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the canvas before draw, otherwise the drawable paints into
            // whatever bounds it had before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
        }

        return bitmap;
    }

    private static boolean isAppStopped(ApplicationInfo appInfo) {
        // FLAG_STOPPED is set by the system while the app is in the stopped state, before its
        // first launch or after a force stop.
        return ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
    }

    private static boolean isAppSystem(ApplicationInfo appInfo) {
        // FLAG_SYSTEM marks apps installed in the system image, including updated system apps.
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Toggle stored in the default preferences under a string-resource key. An unset toggle counts
     * as enabled.
     */
    public static boolean canRunInfoNotificationService(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean(context.getString(R.string
                .toggleInfoNotificationPref), true);
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : mngr.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The ServiceAction's enum name becomes the intent action string for the service to read.
     * ContextCompat uses startForegroundService on Android 8 and later and startService below.
     */
    private static void doInfoNotificationService(Context context, ServiceAction action) {
        Intent intent = new Intent(context, InfoNotificationService.class);
        intent.setAction(action.name());
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Sends START only when the service is not running. It always schedules the alarm one minute
     * ahead, whether or not START was sent.
     */
    public static void startInfoNotificationService(Context context) {
        if (!isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.START);
        }

        AlarmUtils.setAlarm(context, TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Sends STOP only when the service is running, and always cancels the alarm that
     * startInfoNotificationService schedules.
     */
    public static void stopInfoNotificationService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.STOP);
        }

        AlarmUtils.cancelAlarm(context);
    }

    /**
     * App-locker toggle from the default preferences under a string-resource key. It is true when
     * unset.
     */
    public static boolean canRunAppLockerService(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean(context.getString(R.string
                .toggleAppLockerPref), true);
    }

    /**
     * Clipboard-listening toggle. An unset value means listening is allowed.
     */
    public static boolean canListenClipboard(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean(context.getString(R.string
                .clipboard_manager_pref), true);
    }

    /**
     * Sends its action only to a running service, because an intent sent while the service is
     * stopped would start it through startForegroundService.
     */
    public static void refreshCntClipboardHistoryInService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.REFRESH);
        }
    }

    /**
     * Also sent only while the service is running. The service reads the current toggle itself, so
     * this call carries no value.
     */
    public static void refreshListenClipboard(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.CAN_LISTEN_CLIPBOARD);
        }
    }

    /**
     * Read under a literal key in the default preferences. An unset value is true.
     */
    public static boolean hiddenClipboardMessage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean("clipboard_notif_show_message",
                true);
    }

    /**
     * False until setRefSendToAnalytic stores a value.
     */
    public static boolean isRefSendToAnalytic(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean(IS_REF_SEND_TO_ANALYTIC, false);
    }

    /**
     * put overwrites any earlier value for the key, and apply writes to disk asynchronously.
     */
    public static void setRefSendToAnalytic(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(IS_REF_SEND_TO_ANALYTIC);
        editor.putBoolean(IS_REF_SEND_TO_ANALYTIC, value);
        editor.apply();
    }

    /**
     * Banner flag with a literal key. It is true when unset, so the banner may show until
     * setShowCustomBanner stores false.
     */
    public static boolean canShowCustomBanner(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getBoolean("can_show_custom_banner",
                true);
    }

    public static void setShowCustomBanner(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("can_show_custom_banner");
        editor.putBoolean("can_show_custom_banner", value);
        editor.apply();
    }

    /**
     * Gets time the custom banner appeared
     *
     * @param context Application context
     * @return time the custom banner appeared; otherwise 0 (means the custom banner did not appear
     * yet)
     */
    public static long getCustomBunnerTimeStamp(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        return sharedPreferences.getLong("custom_banner_time_stamp",
                0);
    }

    /**
     * Stores the time read back by getCustomBunnerTimeStamp under the same literal key. The value
     * is expected in the same epoch-millisecond form as System.currentTimeMillis.
     */
    public static void setCustomBunnerTimeStamp(Context context, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("custom_banner_time_stamp");
        editor.putLong("custom_banner_time_stamp", value);
        editor.apply();
    }

    /**
     * Reads 0 until setIsGoToSettings stores 1. GoToSettings treats any nonzero value as a visit
     * to settings.
     */
    private static int getIsGoToSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt(isGoToSettings, 0);
        return result;
    }

    /**
     * Number of times setGoToSettingsCount has run, 0 when never. GoToSettings stops allowing the
     * prompt once it reaches 3.
     */
    private static int getGoToSettingsCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt(goToSettingsCount, 0);
        return result;
    }

    /**
     * Reads the last presentation time of the junk-cleaner reminder from the reminder store. The
     * key is built from the string form of NotificationType.JUNK_CLEANER plus
     * .lastPresentationTime. Locale.US keeps the formatting independent of the device language.
     * Returns 0 when the reminder was never shown.
     */
    private static long getLastTimeJunkClean(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("space.cleaner.reminder_notification",
                Context.MODE_PRIVATE);
        String keyName = String.format(Locale.US, "%s.%s", NotificationType.JUNK_CLEANER, "lastPresentationTime");
        long lastScreenTime = preferences.getLong(keyName, 0);

        return lastScreenTime;
    }

    /**
     * Time stored by setMessageFrequency, in epoch milliseconds, or 0 if never stored.
     */
    private static long getMessageFrequency(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        long result = sharedPreferences.getLong(messageFrequency, 0);
        return result;
    }

    /**
     * Stores 1, after which GoToSettings always returns false.
     */
    public static void setIsGoToSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(isGoToSettings);
        editor.putInt(isGoToSettings, 1);
        editor.apply();
    }

    /**
     * Reads the current count and writes count + 1. For example, after three calls the stored
     * value is 3, and GoToSettings then returns false.
     */
    public static void setGoToSettingsCount(Context context) {
        int getGoToSettingsCount = getGoToSettingsCount(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(goToSettingsCount);
        editor.putInt(goToSettingsCount, getGoToSettingsCount + 1);
        editor.apply();
    }

    /**
     * Stores the current epoch time. GoToSettings then refuses for the next messageFrequencyTime,
     * which is six hours.
     */
    public static void setMessageFrequency(Context context) {
        long timeCurrent = new Date().getTime();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(messageFrequency);
        editor.putLong(messageFrequency, timeCurrent);
        editor.apply();
    }

    public static boolean GoToSettings(Context context) {//переход в настройки
        long lastTimeJunkClean = getLastTimeJunkClean(context); //время последнего показа напоминания об очистке
        long messageFrequency = getMessageFrequency(context); //время последнего показа сообщения

        // 5.5 hours is 19,800,000 ms. For example, a junk reminder shown 5 hours ago (18,000,000
        // ms) makes the result false even if every other condition passes. A stored 0 in either
        // timestamp means never and lets that condition pass.
        long timeCurrent = new Date().getTime();
        //в настройки еще не переходили и сообщение показано меньше 3 раз
        return (getIsGoToSettings(context) == 0 && getGoToSettingsCount(context) < 3)
                && (timeCurrent - lastTimeJunkClean >= 1000 * 60 * 60 * 5.5 || lastTimeJunkClean == 0)//прошло 5,5 часов
                && (timeCurrent - messageFrequency >= messageFrequencyTime || messageFrequency == 0);
        //следующий показ сообщения/если еще ни разу не был
    }

    /**
     * False until setProductPurchase stores true.
     */
    public static boolean isProductPurchase(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean(isPuductPuchase, false);
        return result;
    }

    /**
     * Overwrites the purchase flag in the private settings store that isProductPurchase reads.
     */
    public static void setProductPurchase(Context context, boolean purchase) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Utils.isPuductPuchase);
        editor.putBoolean(Utils.isPuductPuchase, purchase);
        editor.apply();
    }

    /**
     * False until setSubscriptionClick stores true.
     */
    public static boolean isSubscriptionClick(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        boolean result = sharedPreferences.getBoolean(isSubscriptionClick, false);
        return result;
    }

    /**
     * Writes the subscription-click flag under the public key, so other code reading
     * Utils.isSubscriptionClick sees the same value.
     */
    public static void setSubscriptionClick(Context context, boolean subscriprion) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(Utils.isSubscriptionClick);
        editor.putBoolean(Utils.isSubscriptionClick, subscriprion);
        editor.apply();

    }

    /**
     * Within one minute on either side of now, returns "just now". Otherwise DateUtils formats the
     * span at minute resolution. The numeric-date and year flags take effect when the span falls
     * back to an absolute date.
     */
    public static CharSequence getRelativeTime(Date date) {
        long now = System.currentTimeMillis();

        if (Math.abs(now - date.getTime()) > TimeUnit.MINUTES.toMillis(1)) {
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(date.getTime(),
                    now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

            return relativeTime;
        } else {
            return "just now";
        }
    }

    /**
     * Uses a minimum resolution of one day and a transition of one week. Dates within a week get a
     * relative day plus the time; older dates get an absolute numeric date with year and time.
     */
    public static CharSequence getRelativeDateTime(Context context, long date) {
        return DateUtils.getRelativeDateTimeString(context, date, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * A pattern counts as set when any non-empty string is stored. A null context returns false
     * without touching preferences.
     */
    public static boolean checkIsPasswordPattern(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        String target = sharedPreferences.getString(PASSWORD_KEY, "");

        return !TextUtils.isEmpty(target);
    }

    /**
     * Overwrites the stored pattern. Storing an empty string makes checkIsPasswordPattern report
     * that no pattern is set.
     */
    public static void setPasswordPattern(Context context, String pattern) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PASSWORD_KEY);
        editor.putString(PASSWORD_KEY, pattern);
        editor.apply();
    }

    /**
     * Returns an empty string for a null context or when no pattern was stored. Callers compare it
     * with the entered pattern.
     */
    public static String getPasswordPattern(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME,
                Context.MODE_PRIVATE);
        return  sharedPreferences.getString(PASSWORD_KEY, "");
    }

    /**
     * Replaces the whole locked set. The editor applies clear before the puts in the same commit,
     * so the store ends up holding exactly the keys of the given list. Duplicate keys collapse
     * into one entry, and an empty list empties the store.
     */
    public static void saveLockedAppList(Context context, List<OptimizableElement> listLockedApps) {
        SharedPreferences sharedPref = context.getSharedPreferences
                (LOCKED_APP_STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();

        for (OptimizableElement item : listLockedApps) {
            // Only the key matters, and the value is a fixed placeholder string.
            editor.putString(item.key, "NULL");
        }

        editor.apply();
    }

    /**
     * Returns the stored keys in the map's iteration order, which need not match the order in
     * which packages were added.
     */
    public static List<String> getLockedAppList(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences
                (LOCKED_APP_STORAGE_NAME, Context.MODE_PRIVATE);

        Map<String, ?> allApp = sharedPref.getAll();
        final List<String> packageNames = new ArrayList<>(allApp.keySet());

        return packageNames;
    }

    /**
     * Removing a package that is not stored changes nothing. apply still runs with an empty edit.
     */
    public static void removeLockedApp(Context context, String packageName) {
        SharedPreferences sharedPref = context.getSharedPreferences
                (LOCKED_APP_STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        if (sharedPref.contains(packageName)) {
            editor.remove(packageName);
        }

        editor.apply();
    }

    /**
     * Adding a package that is already locked leaves its entry unchanged.
     */
    public static void addLockedApp(Context context, String packageName) {
        SharedPreferences sharedPref = context.getSharedPreferences
                (LOCKED_APP_STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        if (!sharedPref.contains(packageName)) {
            editor.putString(packageName, "NULL");
        }

        editor.apply();
    }

    /**
     * Asks the running service to start app locking. When the service is down, nothing is sent and
     * the request is dropped.
     */
    public static void startAppLockerService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.START_APP_LOCKER);
        }
    }

    public static void stopAppLockerService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.STOP_APP_LOCKER);
        }
    }

    /**
     * Tells the running service to reread the locked-app list after saveLockedAppList,
     * addLockedApp or removeLockedApp changed it.
     */
    public static void updateLockedAppListInService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.UPDATE_LOCKED_APP_LIST);
        }
    }

    public static void unblockCleanLockedAppListInService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.UNBLOCK_CLEAN);
        }
    }

    /**
     * Power-state helpers follow the same rule: the action reaches only a running service.
     */
    public static void startPowerStateService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.START_POWER_STATE);
        }
    }

    public static void stopPowerStateService(Context context) {
        if (isMyServiceRunning(context, InfoNotificationService.class)) {
            doInfoNotificationService(context, ServiceAction.STOP_POWER_STATE);
        }
    }

    /**
     * Power-state toggle under a string-resource key. It is true when unset.
     */
    public static boolean canListenPowerState(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);

        return sharedPreferences.getBoolean(context.getString(R.string.togglePowerStatePref), true);
    }

    /**
     * Pushes one consent decision to each ad mediation SDK and then stores it. For hasConsent
     * true, the InMobi object carries gdpr_consent_available true and gdpr "0". For false, it
     * carries false and "1". Unity, AppLovin, IronSource and Inneractive receive the boolean
     * directly.
     */
    public static void setupMediationNetwork(Context context, boolean hasConsent) {
        JSONObject consent = new JSONObject();
        try {
            consent.put("gdpr_consent_available", hasConsent);
            consent.put("gdpr", hasConsent ? "0" : "1");
        } catch (JSONException e) {
            // A JSONException is only printed. The consent object is still passed on with whatever
            // fields were already put.
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consent);

        MetaData unityMetaData = new MetaData(context);
        unityMetaData.set("gdpr.consent", hasConsent);
        // Unity metadata set on the object takes effect only when committed.
        unityMetaData.commit();

        AppLovinPrivacySettings.setHasUserConsent(hasConsent, context);

        IronSource.setConsent(hasConsent);

        InneractiveAdManager.setGdprConsent(hasConsent);

        // Stored last, so getConsentStatus reflects the new value only after every SDK call above
        // returned without throwing.
        setConsentStatus(context, hasConsent);
    }

    private static void setConsentStatus(Context context, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(IS_PERSONALIZED);
        editor.putBoolean(IS_PERSONALIZED, value);
        editor.apply();
    }

    /**
     * Reads false until setupMediationNetwork has stored a decision at least once.
     */
    public static boolean getConsentStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (context);

        return sharedPreferences.getBoolean(IS_PERSONALIZED, false);
    }
}
