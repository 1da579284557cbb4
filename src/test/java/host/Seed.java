package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.webkit.MimeTypeMap;

import com.beltarix.pro.notificationCleaner.NotificationListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lays what a person seeds on Robolectric's host the way the app reads it: files on the emulated external storage,
 * installed packages, MediaStore rows, clipboard text, notifications of other apps, battery state and permissions.
 */
public final class Seed {
    private static final String[][] MIME_TYPES = {
            {"txt", "text/plain"}, {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"}, {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"}, {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"rtf", "application/rtf"}, {"zip", "application/zip"}, {"rar", "application/rar"}, {"gz", "application/gzip"},
            {"tgz", "application/gzip"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"mp3", "audio/mpeg"},
            {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"opus", "audio/ogg"}, {"wav", "audio/x-wav"}, {"apk", "application/vnd.android.package-archive"}};
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    private static File root;
    private static int installed;
    private static NotificationListener listener;
    private static Application seeded;

    private Seed() {
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric gives each test a new application, while the listener and processes outlive the test. */
    private static void forThisTest() {
        if (seeded != application()) {
            seeded = application();
            listener = null;
            processes.clear();
        }
    }

    /**
     * The emulated external storage, mounted and registered as a device's is (with the app's uid owning its package and the
     * platform's extension-to-MIME table); all-files access is granted, as Robolectric does by default.
     */
    public static File storage() {
        forThisTest();
        if (root == null || !root.equals(Environment.getExternalStorageDirectory())) {
            root = Environment.getExternalStorageDirectory();
            ShadowEnvironment.addExternalDir(root.getAbsolutePath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(application().getPackageManager()).setPackagesForUid(application().getApplicationInfo().uid, application().getPackageName());
            for (String[] type : MIME_TYPES) {
                shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
            }
        }
        return root;
    }

    /** A file of the given size at a path under the external storage, e.g. "Download/big.zip". */
    public static File file(String path, long bytes) {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /**
     * A real video (half a second of 64x48 H.264 in MP4, host/clip.mp4) at a path under the external storage, padded to
     * the given size by a trailing 'free' box, which players skip.
     */
    public static File video(String path, long bytes) {
        File file = file(path, 0);
        try (InputStream clip = Seed.class.getResourceAsStream("clip.mp4"); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            byte[] video = clip.readAllBytes();
            out.write(video);
            out.writeInt((int) (bytes - video.length));
            out.write("free".getBytes(StandardCharsets.US_ASCII));
            out.setLength(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** A real (1x1 PNG) photo at a path under the external storage, last modified at the given time in ms. */
    public static File photo(String path, long modified) {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        file.setLastModified(modified);
        return file;
    }

    /** MediaStore answers from the files on the external storage (the "media" authority). */
    public static void media() {
        storage();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * An installed app with its APK file of the given size (sourceDir and publicSourceDir), installer, requested
     * permissions (granted) and storage stats; a running app also has a process.
     */
    public static PackageInfo app(String packageName, String label, String installer, long apkBytes, boolean running,
                                  String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10100 + ++installed;
        info.applicationInfo.sourceDir = file("../apks/" + packageName + ".apk", apkBytes).getAbsolutePath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        info.applicationInfo.dataDir = new File(root.getParentFile(), "data/" + packageName).getAbsolutePath();
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.enabled = true;
        shadowOf(application().getPackageManager()).installPackage(info);
        shadowOf(application().getPackageManager()).setInstallSourceInfo(packageName, installer, installer);
        application().getPackageManager().setInstallerPackageName(packageName, installer);
        StorageStats stats = new StorageStats();
        stats.codeBytes = apkBytes;
        shadowOf(application().getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                packageName, Process.myUserHandle(), stats);
        if (running) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName,
                    20000 + processes.size(), new String[]{packageName});
            process.uid = info.applicationInfo.uid;
            processes.add(process);
            shadowOf(application().getSystemService(ActivityManager.class)).setProcesses(processes);
        }
        return info;
    }

    /** Text on the clipboard, as another app would copy it. */
    public static void clipboard(String text) {
        application().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("seed", text));
    }

    /** The app's notification listener, enabled in the settings, created and connected as the system binds it. */
    public static NotificationListener listener() {
        forThisTest();
        if (listener == null) {
            Settings.Secure.putString(application().getContentResolver(), "enabled_notification_listeners",
                    application().getPackageName() + "/" + NotificationListener.class.getName());
            listener = Robolectric.buildService(NotificationListener.class).create().get();
            listener.onListenerConnected();
        }
        return listener;
    }

    /** A notification of another app, posted and delivered to the app's listener. */
    public static StatusBarNotification notification(String packageName, int id, String title, String text) {
        Notification notification = new Notification.Builder(application(), "seed")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .build();
        StatusBarNotification posted = new StatusBarNotification(packageName, packageName, id, null, 10100, 0,
                notification, UserHandle.getUserHandleForUid(10100), null, System.currentTimeMillis());
        shadowOf(listener()).addActiveNotification(posted);
        listener().onNotificationPosted(posted);
        return posted;
    }

    /** The sticky battery broadcast the app reads its level and temperature (tenths of a degree) from. */
    public static void battery(int level, int temperatureTenths) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true);
        application().sendStickyBroadcast(battery);
    }

    /** A runtime permission granted or refused. */
    public static void permission(String permission, boolean granted) {
        if (granted) {
            shadowOf(application()).grantPermissions(permission);
        } else {
            shadowOf(application()).denyPermissions(permission);
        }
    }

    /** All-files access (MANAGE_EXTERNAL_STORAGE's app-op) granted or refused. */
    public static void allFilesAccess(boolean granted) {
        storage();
        shadowOf(application().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                application().getApplicationInfo().uid, application().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE, granted);
    }

    /**
     * The device's "remove animations" setting (animator duration scale 0): Lottie animations then jump to their end,
     * as Robolectric reports every window as not visible and a Lottie animation would otherwise wait to be shown.
     */
    public static void animationsOff() {
        Settings.Global.putFloat(application().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    /** Lets real time pass while the main looper runs, so that work on other threads can post its results. */
    public static void idle(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        } while (System.nanoTime() < end);
    }
}
