/*
 * Uses activity lifecycle callbacks to drive session recording. On a resume where session tracking
 * starts, it starts video recording, pushes a resume event, attaches fragment and screen tracking,
 * and wraps window callbacks in TouchWindowCallback. On pause it restores those callbacks, stops
 * polling and pushes a pause event. resumedCount tracks resumed activities; when it falls to zero,
 * a delayed runnable on the main-thread handler reports the app as backgrounded unless a later
 * resume removes it first. lastPauseTime, stored on each pause, decides whether a resume counts as
 * a session timeout and whether configs are refreshed.
 */
package app.analytics2;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "UserXActivityLifecycleCallbacks";

    /**
     * Bound to the main looper, so the install retries and the background check run on the UI
     * thread no matter which thread builds the tracker.
     */
    private final Handler handler;
    /**
     * With the value 0, the timeout check measures the whole Clock.now() value against 3000 ms.
     */
    private long lastPauseTime = 0L;

    private ScreenshotWatcher screenshotWatch;

    /**
     * Set by shutdown and cleared by clearStopped; while true, installWindowCallbacks returns
     * immediately.
     */
    private boolean stopped = false;

    private boolean resumed;

    /**
     * Weak references to the wrappers this tracker installed, so removeWindowCallbacks can restore
     * the original callbacks without keeping the wrappers alive.
     */
    private final List<WeakReference<TouchWindowCallback>> callbacks = new ArrayList<>();

    /**
     * Raised on resume and lowered on pause. Reaching zero posts the background check, and a later
     * resume that takes it back to one may cancel that check.
     */
    private int resumedCount = 0;
    /**
     * While true, a resume clears the flag instead of removing a pending background runnable, and
     * onAppBackground does not report. It becomes true again after a background report.
     */
    private boolean firstRun = true;

    /**
     * Reposts itself every 700 ms through scheduleInstall until ActivityService has a current
     * activity, then wraps the windows once.
     */
    private final Runnable installRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityService.getCurrentActivity() == null) {
                scheduleInstall(); // wait until activity set successfully
            } else {
                installWindowCallbacks();
            }
        }
    };

    private final Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            onAppBackground();
        }
    };
    /**
     * Created by enableFrameMetrics and null until then; onActivityResumed attaches it only when
     * it is non-null.
     */
    private Window.OnFrameMetricsAvailableListener frameMetricsListener = null;

    public SessionLifecycleTracker() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the watcher lazily and caches it. A constructor failure is logged and returns null,
     * so the next call tries again. The listener ignores the record it receives and only reports
     * that a screenshot happened.
     */
    private ScreenshotWatcher getScreenshotWatch(Activity activity) {
        if (screenshotWatch != null)
            return screenshotWatch;
        else {
            try {
                screenshotWatch = new ScreenshotWatcher(activity.getContentResolver(),
                        new ScreenshotWatcher.ScreenshotListener() {
                            @Override
                            public void onScreenshot(EventRecord rec) {
                                SystemEventsService.onScreenshotTaken();
                            }
                        });

                return screenshotWatch;
            } catch (Exception e) {
                Logger2.debugInfo(LOG_TAG, "Unable to instantiate ScreenshotWatch! Msg: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Walks each root view of the current activity. Popup windows get touch listeners directly.
     * For other roots, the Window is found by reflection through field mWindow, or else the
     * outer-instance field this$0, and its callback is replaced by a TouchWindowCallback that
     * wraps the original. Windows that are already wrapped are skipped, so repeated calls from the
     * timer do not wrap twice. Windows whose mAppName does not end with the current activity's
     * class name are also skipped. Any Throwable is logged and does not escape.
     */
    private void installWindowCallbacks() {
        if (stopped)
            return;
        try {
            Activity activity = ActivityService.getCurrentActivity();
            if (activity == null)
                return;

            List<PopupInfo> popupViews = ViewUtils.getRootViews(activity);
            for (PopupInfo popupInfo : popupViews) {
                View decorView = popupInfo.getView();
                if (ViewUtils.isPopupWindow(decorView)) {
                    PopupMenuTouchListener.attachTouchListeners(decorView, popupInfo.getBounds());
                    Logger2.debugInfo(LOG_TAG, "PopupMenuTouchListener installed");
                } else {
                    Object object = ReflectionUtils.getFieldValue("mWindow", decorView);
                    if (object == null) {
                        object = ReflectionUtils.getFieldValue("this$0", decorView);
                    }

                    if (object instanceof Window) {
                        Window window = (Window) object;
                        final Window.Callback originalCallback = window.getCallback();

                        Object o2 = ReflectionUtils.getFieldValue("mAppName", window);
                        if (originalCallback instanceof TouchWindowCallback) {
                            //already wrapped
                            continue;
                        }
                        // skip windows that belong to another activity
                        if (o2 != null && !o2.toString().endsWith(activity.getClass().getName())) {
                            continue;
                        }

                        TouchWindowCallback windowCallback = new TouchWindowCallback(activity, originalCallback);
                        callbacks.add(new WeakReference<>(windowCallback));
                        window.setCallback(windowCallback);
                        Logger2.debugInfo(LOG_TAG, "WindowCallback installed, originalClassName: " +
                                originalCallback.getClass().getName());
                    }
                }
            }

            // Runs after every completed pass, including passes that wrapped nothing.
            UserXSdk.getInstance().getScreenRecorder().disable();
        } catch (Throwable e) {
            Logger2.exception(LOG_TAG, e);
        }
    }

    private void removeFrameMetricsListener(Activity activity) {
        if (activity != null && frameMetricsListener != null) {
            try {
                // The frame metrics listener API exists only from API level 24, so older devices
                // skip removal.
                if (Build.VERSION.SDK_INT >= 24) {
                    activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
                    Logger2.debugInfo(LOG_TAG, "onFrameMetricsAvailableListener removed");
                }
            } catch (Exception e) {
                Logger2.errorIfDebug(LOG_TAG, "unable to removeOnFrameMetricsAvailableListener! Msg: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true when more than 3000 ms have passed since the last pause. For example, a pause
     * at 10000 and a check at 14500 give 4500 > 3000. The current session is then force-stopped, a
     * new activity id is generated, and the background event counter is reset.
     */
    private boolean checkSessionTimeout() {
        long pauseTime = Clock.now() - lastPauseTime;
        if (pauseTime > 3000L) {
            UserXSdk.getInstance().forceManualStop();

            ActivityService.refreshActivityId();
            BackgroundEventTracker.resetEventCount();
            return true;
        }
        return false;
    }

    /**
     * Runs 2 s after the count of resumed activities reaches zero. It acts only if no activity has
     * resumed since and firstRun is false, then sets firstRun so the next resume does not try to
     * cancel a runnable that has already run.
     */
    private void onAppBackground() {
        if (resumedCount == 0) {
            Logger2.debugInfo(LOG_TAG, "looks like app in background");
            if (!firstRun) {
                firstRun = true;
                UserXSdk.getInstance().onBackground(20);
            }
        }
    }

    private void scheduleInstall() {
        handler.postDelayed(installRunnable, 700);
    }

    /**
     * Restores the original callback of each wrapper that is still alive, then removes every
     * entry, including those whose wrapper was already collected. If restoring throws, the error
     * is logged and the entry is still removed.
     */
    private void removeWindowCallbacks() {
        Iterator<WeakReference<TouchWindowCallback>> it = callbacks.iterator();

        while (it.hasNext()) {
            WeakReference<TouchWindowCallback> itemRef = null;
            try {
                itemRef = it.next();
                if (itemRef != null && itemRef.get() != null) {
                    itemRef.get().restoreCallback();
                    itemRef.clear();
                }
            } catch (Exception e) {
                Logger2.warn(LOG_TAG, "removeCallback err! Msg: " + e.getMessage());
            }
            if (itemRef != null)
                it.remove();
        }
    }

    /**
     * Builds a new listener but does not attach it; onActivityResumed adds it to the window on the
     * next tracked resume. With enabled true, each frame's ANIMATION_DURATION is passed to the
     * recorder's setDelay. With false, the listener only reads the session id.
     */
    public void enableFrameMetrics(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The old listener is detached from the current activity first, because its reference
            // is lost once the field is reassigned.
            removeFrameMetricsListener(ActivityService.getCurrentActivity());

            frameMetricsListener = new Window.OnFrameMetricsAvailableListener() {
                @Override
                public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
                    try {

                        UserXSdk.getInstance().getScreenRecorder().getSessionId();
                        if (enabled) {
                            long delayMs = frameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION);
                            UserXSdk.getInstance().getScreenRecorder().setDelay(delayMs);
                        }


                    } catch (Exception e) {
                        Logger2.errorWithCause(LOG_TAG, "Err in onFrameMetricsAvailable! Msg: " + e.getMessage(), e);
                    }
                }
            };
        }
    }


    public void setFirstRun(boolean first) {
        this.firstRun = first;
    }

    /**
     * After this, the next checkSessionTimeout measures the pause gap from zero.
     */
    public void resetLastPauseTime() {
        lastPauseTime = 0L;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Needed after shutdown; until this is called, installWindowCallbacks does nothing.
     */
    public void clearStopped() {
        stopped = false;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        Logger2.errorIfDebug(LOG_TAG, "onActivityCreated " + activity.getClass());

        // Only builds the watcher here; it is registered on resume.
        getScreenshotWatch(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.debugInfo(LOG_TAG, "onActivityDestroyed " + activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --resumedCount;
        if (resumedCount == 0) {
            // The 2 s delay means that switching between activities, which pauses one just before
            // resuming the next, is not reported as going to the background.
            handler.postDelayed(backgroundRunnable, 2000); // try app go background
        }

        Logger2.debugInfo(LOG_TAG, "onActivityPaused " + activity.getClass());
        FragmentTracker.reset();
        ActivityService.onActivityDestroyed(activity);
        StreamingService.pushPauseEvent();
        try {
            if (screenshotWatch != null) {
                screenshotWatch.unregister();
                // Nulled so the next resume builds a new watcher from that activity's content
                // resolver.
                screenshotWatch = null;
            }
        } catch (Throwable t) {
            Logger2.errorIfDebug(LOG_TAG, "Unable to unregister screenshot watcher! " + t.getMessage());
        }
        // Stored after the pause work so the next resume can measure the gap against it.
        lastPauseTime = Clock.now();

        // Undone here and redone through scheduleInstall and polling on the next tracked resume.
        removeWindowCallbacks();
        TimerHelper.getInstance().stopPolling();
        removeFrameMetricsListener(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
        // On the first resumed activity, if firstRun is set there is no pending background
        // runnable to remove, so only the flag is cleared; otherwise the pending check is
        // cancelled.
        if (resumedCount == 1) {
            if (firstRun) {
                firstRun = false;
            } else {
                handler.removeCallbacks(backgroundRunnable);
            }
        }
        ApiService.setShouldContinue(false);
        Logger2.errorIfDebug(LOG_TAG, "onActivityResumed " + activity.getClass());
        resumed = true;
        ActivityService.setHolder(activity);

        UserXSdk instance = UserXSdk.getInstance();
        boolean checkSessionTimeout = false;
        // The whole block runs only when starting the tracking session returns true. Otherwise
        // checkSessionTimeout stays false, so only the holder and the display size are updated.
        if (instance.startTrackingSession()) {
            instance.startVideoRecording();

            // The result also gates the config refresh below.
            checkSessionTimeout = checkSessionTimeout();

            StreamingService.pushResumeEvent(ActivityService.getActivityId());
            FragmentTracker.attach(activity);

            // Deferred through the handler so it runs after this callback returns, and it keeps
            // retrying until a current activity is set.
            scheduleInstall();

            ScreenTracker.onActivityVisible(activity);
            try {
                if (getScreenshotWatch(activity) != null) {
                    screenshotWatch.register();
                }
            } catch (Throwable t) {
                Logger2.errorIfDebug(LOG_TAG, "Unable to register screenshot watcher! " + t.getMessage());
            }

            // Each change reported by the timer reruns installWindowCallbacks, so root windows
            // that appear after the resume are wrapped too.
            TimerHelper.getInstance().startPolling(new TimerHelper.ChangeListener() {
                @Override
                public void onChanged() {
                    installWindowCallbacks();
                }
            });

            if (frameMetricsListener != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // new Handler() binds to the calling thread's looper. Lifecycle callbacks
                        // arrive on the main thread, so frame metrics are delivered there.
                        activity.getWindow().addOnFrameMetricsAvailableListener(frameMetricsListener, new Handler());

                        Logger2.debugInfo(LOG_TAG, "onFrameMetricsAvailableListener installed, "
                                + (frameMetricsListener != null ? "not null" : "null"));
                    }
                } catch (Exception e) {
                    Logger2.errorWithCause(LOG_TAG,"unable to addOnFrameMetricsAvailableListener!", e);
                }
            }
            ScreenTracker.registerPendingScreen();
        }

        // A refresh needs a session timeout, a gap of more than 20000 ms by Clock.systemNow since
        // the last pause, and a last config request that is unset or more than 20000 ms old. For
        // example, a 25 s pause with configs fetched 60 s earlier triggers a refresh; if configs
        // were fetched 5 s earlier, it is skipped.
        if (checkSessionTimeout && Clock.systemNow() - lastPauseTime > 20000L) {
            long lastConfigsRequest = UserXPreferences.getLastConfigsRequestStamp();
            // refresh configs only if request was too much in the past
            if (lastConfigsRequest == 0 || Clock.systemNow() - lastConfigsRequest >
                    20000L) {
                UserXSdk.getInstance().refreshUploader();
                TimerHelper.syncTime(false); // sync time too
            }
        }

        ScreenTracker.refreshDisplaySize(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.errorIfDebug(LOG_TAG, "onActivityStarted " + activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger2.debugInfo(LOG_TAG, "onActivityStopped " + activity.getClass());

        if (ActivityService.isDisabled(activity)) {
            SystemEventsService.onHomePressed();
        }
    }

    /**
     * Performs the same teardown as onActivityPaused and also sets stopped, so an install runnable
     * that is already posted does nothing. resumedCount, lastPauseTime and the background runnable
     * are left unchanged.
     */
    public void shutdown() {
        this.resumed = false;
        this.stopped = true;

        FragmentTracker.reset();

        try {
            if (screenshotWatch != null) {
                screenshotWatch.unregister();
                screenshotWatch = null;
            }
        } catch (Throwable t) {
            Logger2.errorIfDebug(LOG_TAG, "Unable to unregister screenshot watcher! " + t.getMessage());
        }

        removeWindowCallbacks();
        TimerHelper.getInstance().stopPolling();

        removeFrameMetricsListener(ActivityService.getCurrentActivity());
    }
}
