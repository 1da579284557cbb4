package com.beltarix.pro.main.reminder;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import com.beltarix.pro.R;
import com.beltarix.pro.Application;
import com.beltarix.pro.main.SplashScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import t6.HeadsUpData;
import notifications.NotificationInfo;


public class NotificationWorker extends Worker {

    private static final String NOTIFICATION_CHANNEL_ID = "space.cleaner.junk_cleaner.notification";
    private static final String SHARED_PREFS_NAME = "space.cleaner.reminder_service";
    private static final String LAST_NOTIFICATION_TYPE_KEY = "lastNotificationType";
    private static final String LAST_NOTIFICATION_PRESENTATION_TIME_KEY = "lastNotificationPresentationTime";

    private static final int HEAD_UP_JUNK = 32020;
    private static final int HEAD_UP_RAM = 32021;
    private static final int HEAD_UP_APPS = 32022;
    private static final int HEAD_UP_RISKY = 32023;
    private static final int HEAD_UP_NEW_USER = 32024;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private void createChannel(@NonNull NotificationManager notificationManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getApplicationContext().getString(R.string.notification_channel_junk_cleaner),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private PendingIntent createLaunchIntent(final String actionType) {
        Intent launchIntent = new Intent(getApplicationContext(), SplashScreen.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.setAction(actionType);
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutable);
    }

    private Notification buildHeadsUpNotification(HeadsUpData headsUp) {
        RemoteViews smallNotificationLayout = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.layout_heads_up_notification);
        smallNotificationLayout.setOnClickPendingIntent(R.id.container,
                createLaunchIntent(headsUp.getActionType()));
        smallNotificationLayout.setTextViewText(R.id.container, headsUp.getButtonText());
        smallNotificationLayout.setTextViewText(R.id.notification_title, headsUp.getTitle());
        smallNotificationLayout.setTextViewText(R.id.notification_description, headsUp.getMessage());

        final int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

        final Intent btnCloseReceiverIntent = new Intent(getApplicationContext(), CancelHeadsUpReceiver.class);
        btnCloseReceiverIntent.putExtra("headsUpId", headsUp.getId());
        smallNotificationLayout.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(getApplicationContext(), headsUp.getId(), btnCloseReceiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable));

        RemoteViews largeNotificationLayout = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_template);
        largeNotificationLayout.setOnClickPendingIntent(R.id.layout1,
                createLaunchIntent(headsUp.getActionType()));
        largeNotificationLayout.setTextViewText(R.id.layout1, headsUp.getButtonText());
        largeNotificationLayout.setTextViewText(R.id.notification_text1, headsUp.getTitle()); // title
        largeNotificationLayout.setTextViewText(R.id.notification_text3, headsUp.getMessage()); // message text

        Drawable icon = null;
        switch (headsUp.getId()){
            case HEAD_UP_JUNK:
                try {
                    icon = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.ic_stat_cleaning, null);
                }
                catch (Exception ignored) { icon = null; }
                break;
            case HEAD_UP_APPS:
                try {
                    icon = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.ic_error_w, null);
                }
                catch (Exception ignored) { icon = null; }
                break;
            case HEAD_UP_RAM:
                try {
                    icon = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.cooling_wind, null);
                }
                catch (Exception ignored) { icon = null; }
                break;
            case HEAD_UP_RISKY:
            case HEAD_UP_NEW_USER:
                try {
                    icon = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.ups_icon, null);
                }
                catch (Exception ignored) { icon = null; }
                break;
            default:
                break;
        }

        if (icon != null){
            smallNotificationLayout.setImageViewBitmap(R.id.notification_icon, AppHelper.drawableToBitmap(icon));
            largeNotificationLayout.setImageViewBitmap(R.id.notification_icon2, AppHelper.drawableToBitmap(icon));
        }

        PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), immutable);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                NOTIFICATION_CHANNEL_ID)
                // set icon the item used when in the status bar
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                // set title
                .setContentTitle(headsUp.getTitle())
                .setContentText(headsUp.getMessage())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
//               used when the user initially receives the notification
                .setCustomHeadsUpContentView(smallNotificationLayout)
                .setCustomContentView(largeNotificationLayout)
                .setContent(largeNotificationLayout)
                .setCustomBigContentView(largeNotificationLayout)
                .setGroup("space.cleaner.REGULAR_NOTIF")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        builder.setVibrate(new long[0]);

        return builder.build();
    }

    private String lastHeadsUpKey(Context context, int headsUpId) {
        return String.format(Locale.US, "%d.%s", headsUpId, "lastHeadsUpTime");
    }

    private long getLastHeadsUpTime(Context context, int headsUpId) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getLong(lastHeadsUpKey(context, headsUpId), 0);
    }

    private String getLastNotificationType(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(LAST_NOTIFICATION_TYPE_KEY, null);
    }

    private ReminderSchedule pickNotification() {
        getLastNotificationType(getApplicationContext());

        for (ReminderSchedule schedule : ReminderScheduler.reminders) {
            NotificationInfo notification = schedule.getContent(getApplicationContext());
            long lastPresentationTime = schedule.getLastPresentationTime(getApplicationContext());
            long now = (new Date()).getTime();
            String bodyText = notification.getBodyText();
            switch (notification.type) {
                case JUNK_CLEANER:
                    if (now - lastPresentationTime >= 5 * 60 * 60 * 1000 || lastPresentationTime == 0) {
                        AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "JunkNotification", null, false);
                        return schedule;
                    }
                    break;
                case LARGE_FILES:
                    if ((now - lastPresentationTime >= 2 * 24 * 60 * 60 * 1000 || lastPresentationTime == 0) &&
                            bodyText != null) {
                        AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "LargeFilesNotification", null, false);
                        return schedule;
                    }
                    break;
                case DUPLICATED_PHOTOS:
                    if ((now - lastPresentationTime >= 2 * 24 * 60 * 60 * 1000 || lastPresentationTime == 0) &&
                            bodyText != null) {
                        AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "DuplicatedPhotosNotification", null, false);
                        return schedule;
                    }
                    break;
            }
        }
        return null;
    }

    private void saveHeadsUpTime(Context context, int headsUpId) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(lastHeadsUpKey(context, headsUpId));
        editor.putLong(lastHeadsUpKey(context, headsUpId), System.currentTimeMillis());
        editor.apply();
    }

    private void saveNotificationPresented(Context context, ReminderSchedule schedule) {
        schedule.markPresented(context);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(LAST_NOTIFICATION_PRESENTATION_TIME_KEY);
        editor.putLong(LAST_NOTIFICATION_PRESENTATION_TIME_KEY, System.currentTimeMillis());
        editor.putString(LAST_NOTIFICATION_TYPE_KEY, schedule.getContent(context).type.toString());
        editor.apply();
    }

    private HeadsUpData pickHeadUp(List<Integer> headsUpList) {
        HeadsUpData headsUp = null;
        for (Integer headUpId : headsUpList ) {
            if (headsUp != null) break;

            long lastHeadsUpTime = getLastHeadsUpTime(getApplicationContext(), headUpId);
            long now = (new Date()).getTime();
            switch (headUpId) {
                case HEAD_UP_JUNK:
                    logging.AppLogger.tag("NotifWorker").log("doWork_2");
                    if (now - lastHeadsUpTime >= 30 * 60 * 1000 || lastHeadsUpTime == 0){
                        headsUp = new HeadsUpData(HEAD_UP_JUNK, "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", getApplicationContext().getString(R.string.we_found_ram),
                                getApplicationContext().getString(R.string.you_could_speed_up_your_phone), getApplicationContext().getString(R.string.optimize));
                    }
                    break;
                case HEAD_UP_RAM: {
                    logging.AppLogger.tag("NotifWorker").log("doWork_3");
                    if (now - lastHeadsUpTime >= 30 * 60 * 1000 || lastHeadsUpTime == 0){
                        ActivityManager activityManager = (ActivityManager) Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(memoryInfo);
                        double totalMem = memoryInfo.totalMem;
                        double freeMem = memoryInfo.availMem;
                        int availAverage = (int) (freeMem / totalMem * 100);
                        logging.AppLogger.tag("NotifWorker").log("doWork_3.1");
                        headsUp = new HeadsUpData(HEAD_UP_RAM, "space.cleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE", getApplicationContext().getString(R.string.overheated_processor),
                                getApplicationContext().getString(R.string.your_cpu_high_temperature_avg, availAverage), getApplicationContext().getString(R.string.cooled_down));
                    }
                    break;
                }
                case HEAD_UP_APPS:
                    logging.AppLogger.tag("NotifWorker").log("doWork_4");
                    if (now - lastHeadsUpTime >= 30 * 60 * 1000 || lastHeadsUpTime == 0){
                        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        final List<String> activeUserApps = new ArrayList<>();
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                            if (procInfos != null) {
                                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                                    String extractedLineData = packageManager.getNameForUid(processInfo.uid);
                                    if (extractedLineData != null) {
                                        try {
                                            ApplicationInfo ai = packageManager.getApplicationInfo(extractedLineData, 0);
                                            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !extractedLineData.equals(Application.packageName))
                                                activeUserApps.add(ai.loadLabel(packageManager).toString());
                                        } catch (PackageManager.NameNotFoundException e) {
                                            AppLogger.getInstance().logException(AppHelper.class, LogLevel.ERROR, e);
                                        }
                                    }
                                }
                            }
                        } else {
                            PackageManager pm = packageManager;
                            List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                            for (ApplicationInfo appInfo : applications) {
                                if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0 &&
                                        (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                                        !appInfo.packageName.equals(Application.packageName)) {
                                    activeUserApps.add(appInfo.loadLabel(pm).toString());
                                }
                            }
                        }

                        if (!activeUserApps.isEmpty()) {
                            headsUp = new HeadsUpData(HEAD_UP_APPS, "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", getApplicationContext().getString(R.string.we_found_ram),
                                    getApplicationContext().getString(R.string.use_memory_saving, activeUserApps.get(new Random().nextInt(activeUserApps.size()))), getApplicationContext().getString(R.string.cleanup));
                        }
                    }
                    break;
                case HEAD_UP_RISKY:
                    logging.AppLogger.tag("NotifWorker").log("doWork_5");
                    if (now - lastHeadsUpTime >= 60 * 60 * 1000 || lastHeadsUpTime == 0) {
                        headsUp = new HeadsUpData(HEAD_UP_RISKY, "beltarix.cleaner.THREATS_CHECK_ACTION_TYPE", getApplicationContext().getString(R.string.extra_secure_protection),
                                getApplicationContext().getString(R.string.app_performance_problems), getApplicationContext().getString(R.string.install));
                    }
                    break;

                case HEAD_UP_NEW_USER:
                    logging.AppLogger.tag("NotifWorker").log("doWork_6");
                    if (lastHeadsUpTime == 0) {
                        saveHeadsUpTime(Application.getAppContext(), HEAD_UP_NEW_USER);
                        lastHeadsUpTime = System.currentTimeMillis();
                    }
                    if (now - lastHeadsUpTime >= 3 * 24 * 60 * 60 * 1000 || lastHeadsUpTime == 0) {
                        headsUp = new HeadsUpData(HEAD_UP_NEW_USER, "", getApplicationContext().getString(R.string.extra_secure_protection),
                                getApplicationContext().getString(R.string.threats_overincrease_usage), getApplicationContext().getString(R.string.install));
                    }
                    break;
            }
        }

        return headsUp;
    }

    private void notifyReminder() {
        final NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        final ReminderSchedule schedule = pickNotification();
        if (schedule == null)
            AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "NullNotification", null, false);
        else {
            AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "OkNotification", null, false);
            notificationManager.notify(schedule.getId(), ReminderNotification.buildNotification(getApplicationContext(), schedule));
            saveNotificationPresented(getApplicationContext(), schedule);
        }
    }

    private void notifyHeadsUp() {
        final NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);

        logging.AppLogger.tag("NotifWorker").log("doWork_1");
        final HeadsUpData headsUp =
                pickHeadUp(Arrays.asList(HEAD_UP_JUNK, HEAD_UP_RAM, HEAD_UP_APPS, HEAD_UP_RISKY, HEAD_UP_NEW_USER));
        if (headsUp == null) {
            logging.AppLogger.tag("NotifWorker").log("doWork_7");
            AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "NullHeadsUpNotification", null, false);
        }
        else {
            logging.AppLogger.tag("NotifWorker").log("doWork_8");
            HashMap<String,String> eventValues = new HashMap<>();
            final int headsUpId = headsUp.getId();
            switch(headsUpId){
                case HEAD_UP_APPS:
                    eventValues.put("headsUpName", "App Trigger");
                    break;
                case HEAD_UP_JUNK:
                    eventValues.put("headsUpName", "Junk Trigger");
                    break;
                case HEAD_UP_NEW_USER:
                    eventValues.put("headsUpName", "3 days ago Trigger");
                    break;
                case HEAD_UP_RAM:
                    eventValues.put("headsUpName", "RAM Trigger");
                    break;
                case HEAD_UP_RISKY:
                    eventValues.put("headsUpName", "Risks Trigger");
                    break;
                default:
                    eventValues.put("headsUpName", "Unknown Trigger");
                    break;
            }
            AnalyticsTracker.INSTANCE.reportEvent(Application.getAppContext(), "OkHeadsUpNotification", eventValues, false);
            notificationManager.notify(headsUpId, buildHeadsUpNotification(headsUp));
            saveHeadsUpTime(getApplicationContext(), headsUpId);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        logging.AppLogger.tag("NotifWorker").log("doWork");

        try {
            notifyReminder();
            notifyHeadsUp();
            return Result.success();
        }
        catch (Exception ex) {
            logging.AppLogger.tag("NotifWorker").log("doWork_error: %s", ex.getMessage());
            AppLogger.getInstance().logException(NotificationWorker.class, LogLevel.ERROR, ex);
            return Result.failure();
        }
    }
}
