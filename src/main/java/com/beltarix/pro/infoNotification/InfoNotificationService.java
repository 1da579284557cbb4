/*
 * Runs a sticky foreground service that keeps an ongoing info notification with shortcut buttons,
 * toggles the flashlight, records clipboard text on versions before Android Q, and runs an app
 * locker that watches which app is in the foreground. onCreate and onStartCommand wrap each
 * incoming intent, whose action is a ServiceCommand name, into message 100 and post it to
 * ServiceHandler on a private HandlerThread, so commands are handled one at a time off the main
 * thread. ServiceHandler also repaints the info notification every 10 seconds and shows clipboard
 * notifications. The app locker uses a second HandlerThread whose AppLockerHandler polls usage
 * events and opens PasswordActivity for locked packages. ServiceHandler reaches that handler only
 * by posting messages 101, 103, 104 and 105.
 */
package com.beltarix.pro.infoNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.appLocker.PasswordActivity;
import com.beltarix.pro.main.SplashScreen;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import clipboard.ui.ClipboardEvent;

import com.beltarix.pro.domain.ClipboardItemEntity;

import app.screen.control.ScreenStateReceiver;
import app.screen.control.ServiceCommand;

import app.analytics.AppHelper;

import com.beltarix.pro.data.dao.ClipboardItemDao;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;


public class InfoNotificationService extends Service {
    private static final String TAG = "InfoNotificationService";
    /**
     * Used as the notification id for startForeground and for the periodic notify call, so each
     * repaint replaces the foreground notification instead of adding a second one.
     */
    private static final int INFO_NOTIFICATION_CHANNEL_ID = 32015;

    /**
     * Volatile because these are written on the service thread and read or cleared from lifecycle
     * callbacks on the main thread. appLockerThread is created lazily by startAppLocker and set
     * back to null by stopAppLocker.
     */
    private volatile HandlerThread appLockerThread = null;
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private volatile Looper appLockerLooper;
    private volatile AppLockerHandler appLockerHandler;
    private BroadcastReceiver screenStateReceiver;
    private Camera camera;
    /**
     * appLockerStarted keeps startAppLocker from building a second locker handler until
     * stopAppLocker resets it. torchOn records the flashlight state that the notification button
     * toggles. foregroundStarted makes enterForeground's one-time setup run once, until
     * shutdownService clears it.
     */
    private boolean appLockerStarted = false;
    private boolean torchOn = false;
    private boolean foregroundStarted = false;
    /**
     * Set only on versions before Q, in enterForeground. onDestroy nulls it so a pending
     * background write from ClipboardListener skips the add.
     */
    private ClipboardItemDao clipboardHistory;
    private ClipboardListener clipboardListener;
    private BroadcastReceiver powerStateReceiver;
    private BroadcastReceiver installAppReceiver;
    private BroadcastReceiver uninstallAppReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null refuses binding, so clients control it only through
        // start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Called straight away, because a service launched with startForegroundService must
            // enter the foreground within a short time. Any exception is swallowed so creation
            // still goes on.
            startForeground(INFO_NOTIFICATION_CHANNEL_ID, buildForegroundNotification());
        } catch (Exception e) {
        }

        // The dedicated looper serialises every command, refresh and clipboard event, so the
        // handler code never runs two messages at once.
        HandlerThread thread = new HandlerThread("[" + TAG + "]");
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);

        // A synthetic START is queued first. After a sticky restart the system delivers a null
        // intent, which case 100 drops, so without this the service would never reach
        // enterForeground again.
        Intent intent = new Intent(ServiceCommand.START.name());
        dispatchIntent(serviceHandler, intent, 0);

        // register screen receiver on service create
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request goes through the same queue, including the null intent of a sticky
        // restart. START_STICKY asks the system to recreate the service after it is killed.
        dispatchIntent(serviceHandler, intent, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that any notifyClipboardChanged task still pending on its executor
        // finds null and does not write after destruction.
        clipboardHistory = null;

        // OPTION 1. Unregister the clipboard listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) // Android Q. No clipboard listener.
            removeClipboardListener();

        // OPTION 3. Unregister the power listener.
        unregisterPowerStateReceiver();

        // screen state listener. Must be always present.
        unregisterScreenReceiver();

        // OPTION 2. Unregister the installApp state listener
        unregisterInstallAppReceiver();

        // OPTION 4. Unregister the uninstallApp state listener
        unregisterUninstallAppReceiver();

        // The locker thread is quit here too, as the STOP command does, so no polling outlives
        // the service.
        stopAppLocker();

        // Quitting ends the service thread and discards queued messages, including the pending
        // 10-second repaint.
        looper.quit();
    }

    // post message to handler thread
    private void dispatchIntent(Handler handler, Intent intent, int flags) {
        // Wraps the intent in message 100 with flags in arg1. Both ServiceHandler and
        // AppLockerHandler treat 100 as a command intent and read its action on their own thread.
        Message msg;
        msg = handler.obtainMessage(100);
        msg.arg1 = flags;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    // HANDLER_IMPLEMENTATION
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 100 is a command intent, 101 is the notification repaint loop, and
            // 102 is a clipboard event posted by ClipboardListener.
            switch (msg.what) {
                case 100: {
                    Intent intent = (Intent) msg.obj;
                    if ((intent == null)) break;

                    String action = intent.getAction();
                    if (action == null) {
                        AppLogger.getInstance().log(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                        break;
                    }

                    if (action.equals(ServiceCommand.START.name())) {
                        // Only the presence of the extra matters, not its boolean value. Each
                        // START sent from the notification button flips the torch based on the
                        // current torchOn.
                        if (intent.hasExtra("flashlight.action.extra")) {
                            if (!torchOn) turnOnTorch();
                            else turnOffTorch();
                        }

                        // starts the foreground service
                        enterForeground();
                    } else if (action.equals(ServiceCommand.STOP.name())) {
                        shutdownService();
                    } else if (action.equals(ServiceCommand.REFRESH.name())) {
                        refresh();
                    } else if (action.equals(ServiceCommand.CAN_LISTEN_CLIPBOARD.name())) {
                        updateClipboardListening();
                    } else if (action.equals(ServiceCommand.PAUSE_RESUME.name())) {
                        // pause refreshes
                        if (intent.getBooleanExtra("screen.state.action.extra", true)) {
                            this.removeMessages(101);
                            pauseMonitoring();
                        } else {
                            Message pause_msg = obtainMessage(101);
                            pause_msg.arg1 = 0;
                            sendMessage(pause_msg);
                            scheduleRefresh();
                        }
                    } else if (action.equals(ServiceCommand.START_APP_LOCKER.name())) {
                        startAppLocker();
                    } else if (action.equals(ServiceCommand.STOP_APP_LOCKER.name())) {
                        stopAppLocker();
                    } else if (action.equals(ServiceCommand.START_POWER_STATE.name())) {
                        startPowerStateListener();
                    } else if (action.equals(ServiceCommand.STOP_POWER_STATE.name())) {
                        stopPowerStateListener();
                    } else if (action.equals(ServiceCommand.START_INSTALL_APP_STATE.name())) {
                        startInstallAppListener();
                    } else if (action.equals(ServiceCommand.STOP_INSTALL_APP_STATE.name())) {
                        stopInstallAppListener();
                    } else if (action.equals(ServiceCommand.START_UNINSTALL_APP_STATE.name())) {
                        startUninstallAppListener();
                    } else if (action.equals(ServiceCommand.STOP_UNINSTALL_APP_STATE.name())) {
                        stopUninstallAppListener();
                    } else if (action.equals(ServiceCommand.UNBLOCK_CLEAN.name())) {
                        unblockClean();
                    } else if (action.equals(ServiceCommand.UPDATE_LOCKED_APP_LIST.name())) {
                        updateLockedAppList();
                    } else {
                        AppLogger.getInstance().log(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                    }
                    break;
                }
                case 101: {
                    // The repost is built with arg1 0, so only the first repaint after
                    // postRefresh(handler, 1) passes true. For example, REFRESH gives
                    // showInfoNotification(true), and then false every 10 seconds after that.
                    Message message = obtainMessage(101);
                    int module = msg.arg1;

                    if (module == 1) showInfoNotification(true);
                    else showInfoNotification(false);

                    message.arg1 = 0;
                    sendMessageDelayed(message, 10000);
                    break;
                }
                case 102: {
                    // The clipboard notification is shown, then an immediate repaint of the info
                    // notification with module 1 follows.
                    ClipboardEvent clipboardEvent = (ClipboardEvent) msg.obj;
                    if (clipboardEvent != null)
                        showClipboardNotification(clipboardEvent);
                    postRefresh(this, 1);
                    break;
                }
            }
        }
    }

    private void startAppLocker() {
        // The locker starts only when usage-stats access is granted, option five is on, it is not
        // already running, and at least one app is locked. With an empty list appLockerStarted
        // stays false, so a later START or UPDATE_LOCKED_APP_LIST tries again.
        if (AppHelper.hasUsageStatsPermission(getApplicationContext()) && AppHelper.isOptionFiveEnabled(getApplicationContext())) {
            if (!appLockerStarted) {
                List<String> lockedApps = AppHelper.getLockedApps(getApplicationContext());

                if (!lockedApps.isEmpty()) {
                    if (null == appLockerThread) {
                        appLockerThread = new HandlerThread("[" + TAG + "_APP_LOCKER]");
                        appLockerThread.start();
                    }

                    // HandlerThread.getLooper blocks until the new thread's looper is ready, so
                    // the handler can be created right after start.
                    appLockerLooper = appLockerThread.getLooper();
                    appLockerHandler = new AppLockerHandler(appLockerLooper);

                    Intent intent = new Intent(ServiceCommand.START.name());
                    // START makes the locker thread queue 103 and then 101, so the locked list is
                    // loaded before the first foreground check.
                    dispatchIntent(appLockerHandler, intent, 0);
                    appLockerStarted = true;
                }
            }
        }
    }

    private void stopAppLocker() {
        // Quitting the looper ends the polling loop and drops pending checks. Nulling the handler
        // turns unblockClean, scheduleRefresh and pauseMonitoring into no-ops until the locker
        // starts again.
        appLockerStarted = false;

        if (appLockerLooper != null) appLockerLooper.quit();

        if (appLockerThread != null) {
            appLockerThread.quit();
            appLockerThread = null;
        }

        appLockerHandler = null;
    }

    // marks the pending app as unlocked
    private void unblockClean() {
        // Message 105 moves pendingApp, the app whose password screen was opened, into the allowed
        // set on the locker thread.
        if (appLockerHandler != null) {
            Message msg = appLockerHandler.obtainMessage(105);
            appLockerHandler.sendMessage(msg);
        }
    }

    /**
     * Its fields are read and written only inside handleMessage on the locker looper, so they need
     * no locking.
     */
    private final class AppLockerHandler extends Handler {
        /**
         * lockedApps stays null until the first 103, and checks do nothing until then. allowedApps
         * holds apps unlocked this session. currentUnlockedApp is the app last unlocked.
         * pendingApp is the app whose password screen is open.
         */
        private List<String> lockedApps = null;
        private List<String> allowedApps = new ArrayList<>();
        private String currentUnlockedApp = "";
        private String pendingApp = "";

        AppLockerHandler(Looper looper) {
            super(looper);
        }

        private void checkLockedApp() {
            // Worked case with lockedApps [A]. Opening A finds currentUnlockedApp empty and A not
            // allowed, so PasswordActivity opens and pendingApp becomes A. After 105, allowedApps
            // is [A] and currentUnlockedApp is A, so A stays open. Switching to B, which is not
            // this app, removes A and clears currentUnlockedApp, so A locks again next time.
            if (null == lockedApps || lockedApps.isEmpty()) {
                return;
            }

            String fgrnd_app = getForegroundPackage();
            String cur_locked_app = currentUnlockedApp;

            // Both values must be non-empty. An empty foreground result, meaning no foreground
            // event in the last 10 seconds, keeps the current unlock in place.
            if (!TextUtils.isEmpty(cur_locked_app) && !TextUtils.isEmpty(fgrnd_app)) {
                if (!cur_locked_app.equals(fgrnd_app)) {
                    // Moving to this app's own screens, such as the password activity, does not
                    // revoke the unlock.
                    if (!fgrnd_app.equals(Application.packageName)) {
                        allowedApps.remove(cur_locked_app);
                        currentUnlockedApp = "";

                        return;
                    }
                }
            }

            if (lockedApps.contains(fgrnd_app) && currentUnlockedApp.isEmpty() && !allowedApps.contains(fgrnd_app)) { // OK to lock
                Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                // replaces any existing task of the password screen with a fresh one, and
                // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("calling_app", fgrnd_app);
                safeStartActivity(InfoNotificationService.this, intent);
                pendingApp = fgrnd_app;
            }
        }

        private String getForegroundPackage() {
            // Reads usage events from the last 10,000 ms, and the last MOVE_TO_FOREGROUND seen
            // wins. If nothing moved to the foreground in that window, for example when the user
            // has stayed in one app for longer, the result is an empty string.
            UsageStatsManager statsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 10000;
            String foreground_pkg = "";

            UsageEvents.Event event = new UsageEvents.Event();
            //  queryEvents() is available since Android version 21
            UsageEvents usageEvents = statsManager.queryEvents(beginTime, endTime);

            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    foreground_pkg = event.getPackageName();
            }

            // Turns a null package name from the last event into an empty string, so callers can
            // compare with equals and isEmpty safely.
            return !TextUtils.isEmpty(foreground_pkg) ? foreground_pkg : "";
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    Intent intent = (Intent) msg.obj;
                    if ((intent == null)) break;

                    String action = intent.getAction();
                    if (action == null) {
                        AppLogger.getInstance().log(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                        break;
                    }

                    if (action.equals(ServiceCommand.START.name())) {
                        // Sent in this order so that 103 loads the locked list before the first
                        // 101 check runs.
                        sendMessage(obtainMessage(103));
                        sendMessage(obtainMessage(101));
                    } else {
                        AppLogger.getInstance().log(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                    }

                    break;
                }
                case 103: {
                    // Reloads the list on each 103, so UPDATE_LOCKED_APP_LIST changes take effect
                    // at the next check.
                    this.lockedApps = AppHelper.getLockedApps(InfoNotificationService.this.getApplicationContext());
                    break;
                }
                // Polling loop: check the foreground app, block this thread for 210 ms, then queue
                // the next check, so there are roughly four to five checks a second. Messages 103,
                // 104 and 105 sent during the sleep carry earlier times than the reposted 101, so
                // they run before the next check. A pause (104) queued meanwhile ends the loop.
                case 101: {
                    // Obtained before the check and the sleep, then sent only if no pause is
                    // queued.
                    Message message = obtainMessage(101);
                    checkLockedApp();

                    try {
                        Thread.sleep(210);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!hasMessages(104)) sendMessage(message);
                    break;
                }
                case 104: {
                    // A pause forgets the prompt in progress, while allowedApps and
                    // currentUnlockedApp are kept.
                    pendingApp = "";
                    break;
                }
                case 105: {
                    // The contains check keeps allowedApps free of duplicates, so one remove in
                    // checkLockedApp fully revokes an app.
                    if (!allowedApps.contains(pendingApp)) allowedApps.add(pendingApp);

                    currentUnlockedApp = pendingApp;
                    pendingApp = "";

                    break;
                }
                default:
                    break;
            }
        }

        public static void safeStartActivity(Context context, Intent intent) {
            // A debug line is logged before the call. A null intent is ignored instead of being
            // passed to startActivity.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }

    // unregister installListener
    private void unregisterInstallAppReceiver() {
        if (installAppReceiver != null) {
            unregisterReceiver(installAppReceiver);
            installAppReceiver = null;
        }
    }

    // start install app state listener
    private void startInstallAppListener() {
        // Runs only while option two is on. The existing receiver is unregistered first, so
        // repeating the command cannot register a second one.
        if (AppHelper.isOptionTwoEnabled(getApplicationContext())) {
            unregisterInstallAppReceiver();
            setupInstallListener();
            logging.AppLogger.tag(TAG).log("externalStartInstallAppListener");
        }
    }

    // no install receiver is registered
    private void setupInstallListener() {
    }

    // stop install app state listener
    private void stopInstallAppListener() {
        // Acts only once option two is off, so a STOP sent while the option is still enabled
        // leaves the listener in place.
        if (!AppHelper.isOptionTwoEnabled(getApplicationContext())) {
            unregisterInstallAppReceiver();
            logging.AppLogger.tag(TAG).log("externalStopInstallAppListener");
        }
    }

    // unregister uninstallListener
    private void unregisterUninstallAppReceiver() {
        if (uninstallAppReceiver != null) {
            unregisterReceiver(uninstallAppReceiver);
            uninstallAppReceiver = null;
        }
    }

    // start uninstall app state listener
    private void startUninstallAppListener() {
        // Same gating as the install listener, using option four: unregister first, then set up
        // again.
        if (AppHelper.isOptionFourEnabled(getApplicationContext())) {
            unregisterUninstallAppReceiver();
            setupUninstallListener();
            logging.AppLogger.tag(TAG).log("externalStartUninstallAppListener");
        }
    }

    // no uninstall receiver is registered
    private void setupUninstallListener() {
    }

    // stop uninstall app state listener
    private void stopUninstallAppListener() {
        // Unregisters only when option four is off.
        if (!AppHelper.isOptionFourEnabled(getApplicationContext())) {
            unregisterUninstallAppReceiver();
            logging.AppLogger.tag(TAG).log("externalStopUninstallAppListener");
        }
    }

    // updated locked app list
    private void updateLockedAppList() {
        // If the locker was not running, for example because the list used to be empty, this tries
        // to start it, which loads the list on its own. The extra 103 then reads the same list
        // again.
        if (!appLockerStarted) {
            startAppLocker();
        }

        if (appLockerHandler != null) {
            Message message = appLockerHandler.obtainMessage(103);
            appLockerHandler.sendMessage(message);
        }
    }

    private void shutdownService() {
        // Runs on the service looper itself: quit lets the current message finish and discards the
        // rest. stopForeground(true) also removes the ongoing notification.
        try {
            stopAppLocker();
            looper.quit();

            // stop foreground and destroy
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
        }

        // reset foreground
        this.foregroundStarted = false;
    }

    private void scheduleRefresh() {
        // Restarts the locker's polling loop after pauseMonitoring ended it. It does nothing when
        // the locker is not running.
        if (appLockerHandler != null) {
            Message message = appLockerHandler.obtainMessage(101);
            appLockerHandler.sendMessage(message);
        }
    }

    // unregister receiver
    private void unregisterScreenReceiver() {
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }

    // register screen receivers
    private void registerScreenReceiver() {
        // Unregisters any earlier instance first, so a repeated call leaves a single receiver.
        if (screenStateReceiver != null) {
            unregisterScreenReceiver();
        }

        screenStateReceiver = new ScreenStateReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is done in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        this.registerReceiver(screenStateReceiver, filter);
    }

    // unregister power state receiver
    private void unregisterPowerStateReceiver() {
        if (powerStateReceiver != null) {
            unregisterReceiver(powerStateReceiver);
            powerStateReceiver = null;
        }
    }

    // register power state receiver
    private void startPowerStateListener() {
        // Option three gates this the same way the install and uninstall listeners are gated.
        if (AppHelper.isOptionThreeEnabled(getApplicationContext())) {
            unregisterPowerStateReceiver();
            setupPowerStateListener();
            logging.AppLogger.tag(TAG).log("externalStartPowerStateListener");
        }
    }

    // no power state receiver is registered
    private void setupPowerStateListener() {
    }

    private void stopPowerStateListener() {
        if (!AppHelper.isOptionThreeEnabled(getApplicationContext())) {
            unregisterPowerStateReceiver();
            logging.AppLogger.tag(TAG).log("externalStopPowerStateListener");
        }
    }

    // PAUSE AND RESUME
    private void pauseMonitoring() {
        // Removing queued 101 messages stops future checks. The 104 message also stops a check
        // that is sleeping right now, because that check sees 104 pending and does not repost.
        if (appLockerHandler != null) {
            appLockerHandler.removeMessages(101);

            Message msg = appLockerHandler.obtainMessage(104);
            appLockerHandler.sendMessage(msg);
        }
    }

    private void refresh() {
        // REFRESH posts module 1, so this repaint passes true and later ones pass false.
        postRefresh(serviceHandler, 1);
    }

    private void postRefresh(Handler handler, int module) {
        Message msg;
        msg = handler.obtainMessage(101);
        msg.arg1 = module;

        handler.sendMessage(msg);
    }

    private boolean hasCameraFlash() {
        // Asks the package manager whether the device declares a camera flash. Only turnOnTorch
        // checks this.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    // enters the service foreground
    private void enterForeground() {
        // Runs before the foregroundStarted guard, so any START, such as one sent after usage
        // access is granted, can still start the locker.
        if (!appLockerStarted) {
            startAppLocker();
        }

        if (foregroundStarted) return;

        foregroundStarted = true;

        try {
            // Repeats startForeground, since the call in onCreate may have thrown. It uses the
            // same id, so the notification is replaced rather than duplicated.
            startForeground(INFO_NOTIFICATION_CHANNEL_ID, buildForegroundNotification());
        } catch (Exception e) {
        }

        // OPTION 1. Start clipboard history.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.clipboardHistory = Application.getInstance().getClipboardHistory();
            if (AppHelper.isOptionOneEnabled(getApplicationContext())) {
                registerClipboardListener();
            }
        }

        // OPTION 3. Start power state listener
        if (AppHelper.isOptionThreeEnabled(getApplicationContext())) {
            setupPowerStateListener();
        }

        // OPTION 2. Start install app state listener
        if (AppHelper.isOptionTwoEnabled(getApplicationContext())) {
            setupInstallListener();
        }

        // OPTION 4. Start uninstall app state listener
        if (AppHelper.isOptionFourEnabled(getApplicationContext())) {
            setupUninstallListener();
        }

        // Set handler to start refreshes periodically
        postRefresh(serviceHandler, 1);
    }

    private void turnOnTorch() {
        // From Android M on, the torch is set through CameraManager without opening the camera.
        // Older versions hold the legacy Camera open with preview running in torch flash mode
        // until turnOffTorch releases it.
        if (hasCameraFlash()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTorchMode(true);
                torchOn = true;
            } else {
                if (camera == null) {
                    try {
                        camera = Camera.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (camera != null) {
                    Camera.Parameters camParams = camera.getParameters();
                    List<String> flashModes = camParams.getSupportedFlashModes();
                    if (flashModes != null) {
                        camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(camParams);
                        camera.startPreview();
                        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(camParams.getFlashMode())) {
                            // torchOn becomes true only when the camera lists torch among its
                            // supported flash modes. Otherwise the preview runs without light.
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(camParams);
                                torchOn = true;
                            }
                        }
                    }
                } else {
                    AppLogger.getInstance().log(this, LogLevel.WARNING, "processTorchOnClick: Camera not found");
                }
            }
        }
    }

    private void turnOffTorch() {
        // On older versions the legacy camera is released so other apps can open it. torchOn is
        // cleared on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTorchMode(false);
        } else {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
        torchOn = false;
    }

    private void setTorchMode(boolean on) {
        // Uses the first camera id whose FLASH_INFO_AVAILABLE is true. For example, with ids "0"
        // and "1" and a flash only on "0", it toggles "0". Failures are logged and leave the torch
        // as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId = null;
                int camListLength = camManager.getCameraIdList().length;
                if (camListLength > 0) {
                    for (int i = 0; i < camListLength; i++) {
                        cameraId = camManager.getCameraIdList()[i];
                        CameraCharacteristics cameraCharacteristics = camManager.getCameraCharacteristics(cameraId);
                        Boolean isFlashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (isFlashAvailable != null && isFlashAvailable) {
                            camManager.setTorchMode(cameraId, on);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
            }
        }
    }

    private Notification buildForegroundNotification() {
        // Channel with low importance, no vibration and no sound. Calling
        // createNotificationChannel again with an existing id does not change the importance or
        // sound the user already set.
        String chanelId = "INFO_NOTIFICATION_CHANEL";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, "Info notifications", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), chanelId);

        RemoteViews remoteViews = buildRemoteViews(false, false);

        // Ongoing and not auto-cancelled, so the user cannot swipe away the foreground
        // notification. Minimum priority and private visibility keep it unobtrusive and hide it on
        // a secure lock screen.
        return builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setSound(null)
                .setAutoCancel(false)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN).build();
    }

    private void showInfoNotification(boolean realTimeMemory) {
        // Reuses the channel created in buildForegroundNotification, which onCreate has already
        // run.
        String chanelId = "INFO_NOTIFICATION_CHANEL";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), chanelId);

        RemoteViews remoteViews = buildRemoteViews(false, realTimeMemory);

        android.app.Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setGroup("space.cleaner.infinite")
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The same id as the foreground notification, so this updates that notification in
            // place.
            notificationManager.notify(INFO_NOTIFICATION_CHANNEL_ID, notification);
        }
    }

    private RemoteViews buildRemoteViews(boolean is_sdk_lower_than_19, boolean realTimeMemory) {
        // From Android S on, a PendingIntent must state its mutability. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching intent, such as the torch flag.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }

        final Intent tallaLiaIntent = new Intent(getApplicationContext(), SplashScreen.class);
        tallaLiaIntent.setAction("space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE");
        tallaLiaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All the SplashScreen intents use request code 0 but have different actions. Intent
        // equality includes the action, so each button gets its own PendingIntent.
        PendingIntent tallaLiaPIntent = PendingIntent.getActivity(getApplicationContext(), 0, tallaLiaIntent, pendingIntentFlags);

        final Intent flashlightIntent = new Intent(getApplicationContext(), InfoNotificationService.class);
        flashlightIntent.setAction(ServiceCommand.START.name());
        // The button targets this service with START. handleMessage toggles the torch because the
        // extra is present, then runs enterForeground.
        flashlightIntent.putExtra("flashlight.action.extra", this.torchOn);
        PendingIntent lightPIntent = PendingIntent.getService(getApplicationContext(), 0, flashlightIntent, pendingIntentFlags);

        final Intent threatsCheckerIntent = new Intent(getApplicationContext(), SplashScreen.class);
        threatsCheckerIntent.setAction("beltarix.cleaner.THREATS_CHECK_ACTION_TYPE");
        threatsCheckerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent threatPIntent = PendingIntent.getActivity(getApplicationContext(), 0, threatsCheckerIntent, pendingIntentFlags);

        final Intent booster_intent = new Intent(getApplicationContext(), SplashScreen.class);
        booster_intent.setAction("beltarix.pro.BATTERY_SAVER_ACTION_TYPE");
        booster_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent boosterPIntent = PendingIntent.getActivity(getApplicationContext(), 0, booster_intent, pendingIntentFlags);

        final Intent cooler_intent = new Intent(getApplicationContext(), SplashScreen.class);
        cooler_intent.setAction("space.cleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE");
        cooler_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent coolerPIntent = PendingIntent.getActivity(getApplicationContext(), 0, cooler_intent, pendingIntentFlags);

        final Intent settings_intent = new Intent(getApplicationContext(), SplashScreen.class);
        settings_intent.setAction("beltarix.pro.SETTINGS_ACTION_TYPE");
        settings_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent settingsPIntent = PendingIntent.getActivity(getApplicationContext(), 0, settings_intent, pendingIntentFlags);

        RemoteViews remoteViews = new RemoteViews(Application.packageName, R.layout.info_notification_layout);

        remoteViews.setOnClickPendingIntent(R.id.junk_cleaner_cb, tallaLiaPIntent);
        remoteViews.setOnClickPendingIntent(R.id.threat_cb, threatPIntent);
        remoteViews.setOnClickPendingIntent(R.id.battery_saver_cb, boosterPIntent);
        remoteViews.setOnClickPendingIntent(R.id.cpu_cooler_cb, coolerPIntent);
        remoteViews.setOnClickPendingIntent(R.id.flashlight_cb, lightPIntent);
        remoteViews.setOnClickPendingIntent(R.id.info_notification_settings, settingsPIntent);

        return remoteViews;
    }

    // Clipboard -------------------------------------------------------------------------------------------------------------------------------------------------
    private void removeClipboardListener() {
        if (clipboardListener != null) {
            // The field is left as it is, so onDestroy can call this again. A listener that is not
            // registered is simply not found.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(clipboardListener);
        }
    }

    private void registerClipboardListener() {
        clipboardListener = new ClipboardListener();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipboardListener);
    }

    private void updateClipboardListening() {
        // Removing before registering means only the newest listener stays attached. Turning
        // option one off leaves none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (AppHelper.isOptionOneEnabled(getApplicationContext())) {
                removeClipboardListener();
                registerClipboardListener();
            } else {
                removeClipboardListener();
            }
        }
    }

    private void showClipboardNotification(ClipboardEvent clipboardEvent) {
        // A separate channel with default importance and the default notification sound, so
        // clipboard alerts are heard while the info notification stays silent.
        String chanelId = "space.cleaner.junk_cleaner.notification";
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, "Clipboard manager", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(getApplicationContext(), chanelId);

        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("space.cleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE");

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, pendingIntentFlags);

        RemoteViews remoteViews = new RemoteViews(Application.packageName, R.layout.clipboard_notification_layout);
        remoteViews.setImageViewResource(R.id.image_view_cl_notification, R.drawable.ic_clipboard_notification);
        remoteViews.setTextViewText(R.id.title_cl_notification, getString(R.string.clipboard_notification_title));

        // The copied text is shown only when the user setting captured in the event allows it.
        // Otherwise a placeholder string hides the content.
        if (clipboardEvent.isContentShown()) {
            remoteViews.setTextViewText(R.id.content_text_view_cl_notification, clipboardEvent.getText());
        } else {
            remoteViews.setTextViewText(R.id.content_text_view_cl_notification, getString(R.string.clipboard_notification_hidden_content));
        }

        // A time of 0 means the clip had no date, so the date view is hidden.
        if (clipboardEvent.getTime() > 0) {
            remoteViews.setTextViewText(R.id.clipboard_notification_date_text_view, AppHelper.getRelativeDateTime(getApplicationContext(), clipboardEvent.getTime()));
            remoteViews.setViewVisibility(R.id.clipboard_notification_date_text_view, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.clipboard_notification_date_text_view, View.GONE);
        }

        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(remoteViews)
                .setContentIntent(pIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Id 32016 differs from the info notification, so the two coexist. Each new clip replaces
        // the previous clipboard notification.
        notificationManager.notify(32016, notification);
    }

    // listener for clipboard
    private class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
        /**
         * lastClipTime is in whole seconds. lastClip is the last accepted item and is used for
         * duplicate checks and history writes.
         */
        private long lastClipTime;
        private ClipboardItemEntity lastClip;

        private boolean hasTextContent(android.content.ClipData clipData) {
            // Accepts only clips with at least one item whose description lists plain text or
            // HTML.
            return clipData.getItemCount() > 0
                    && (clipData.getDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || clipData.getDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_HTML));
        }

        private boolean isNotOwnClip(android.content.ClipData clipData) {
            // A clip labelled with this app's package name is treated as one the app copied
            // itself, and it is not recorded. An unlabelled clip counts as foreign.
            return clipData.getDescription().getLabel() == null
                    || !clipData.getDescription().getLabel().toString().equals(Application.packageName);
        }

        private long getClipTime(ClipboardItemEntity clip) {
            // Returns milliseconds since the epoch, or 0 when the clip or its date is missing.
            if (clip != null) {
                java.util.Date date = clip.getDate();

                if (date != null) {
                    return date.getTime();
                }
            }

            return 0;
        }

        private void notifyClipboardChanged() {
            // Runs on a background executor. A null clipboardHistory, either after onDestroy or
            // when enterForeground never set it, makes this skip the write.
            if (clipboardHistory != null) {
                clipboardHistory.add(lastClip);
            }
        }

        @Override
        public void onPrimaryClipChanged() {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (clipboard.hasPrimaryClip()) {
                android.content.ClipData clip = clipboard.getPrimaryClip();

                if (clip != null && hasTextContent(clip) && !TextUtils.isEmpty(clip.getItemAt(0).getText())) {
                    String text = clip.getItemAt(0).getText().toString();

                    if (isNotOwnClip(clip)) {
                        long currentTime = System.currentTimeMillis() / 1000;

                        // skip the same text copied again within a second
                        if (lastClipTime < currentTime - 1 || lastClip == null || !text.equals(lastClip.getText())) {
                            lastClipTime = currentTime;

                            lastClip = new ClipboardItemEntity(text, new java.util.Date(System.currentTimeMillis()));

                            if (serviceHandler != null) {
                                Message msg = serviceHandler.obtainMessage();
                                // The event captures the text, the creation time in milliseconds
                                // and the show-content setting at copy time. The service thread
                                // then builds the notification from it.
                                msg.obj = new ClipboardEvent(lastClip.getText(), getClipTime(lastClip), AppHelper.isClipboardNotifShown(getApplication().getBaseContext()));
                                msg.what = 102;

                                serviceHandler.sendMessage(msg);
                            }

                            // The history write runs off the calling thread. shutdown lets the
                            // single queued task finish, and then the executor's thread ends.
                            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                            executor.execute(this::notifyClipboardChanged);
                            executor.shutdown();
                        }
                    }
                }
            }
        }
    }
}
