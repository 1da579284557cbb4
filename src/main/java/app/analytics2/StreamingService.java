/*
 * Writes session events as JSON lines through StreamFiles and keeps the current stream name and an
 * event count. Each push method builds an event object and hands it to pushEvent, which drops it
 * when session recording is allowed but not currently in progress. currentStream is created on
 * demand from Clock.systemNow() by the path getters. It is cleared by finalizeStream, which first
 * pushes time and device info events, or by deleteCurrentStream, which also removes its directory.
 * Paths follow base dir / streams / stream name, with meta.stream and screens.bin inside.
 */
package app.analytics2;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.Density;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.server.model.request.ScreenOrientation;
import pro.userx.streaming.events.ActivityStreamEvent;
import pro.userx.streaming.events.BaseStreamEvent;
import pro.userx.streaming.events.CrashStreamEvent;
import pro.userx.streaming.events.DeviceInfoStreamEvent;
import pro.userx.streaming.events.ImageStreamEvent;
import pro.userx.streaming.events.LogStreamEvent;
import pro.userx.streaming.events.ScreenStreamEvent;
import pro.userx.streaming.events.SystemEventStreamEvent;
import pro.userx.streaming.events.TimeInfoStreamEvent;
import pro.userx.streaming.events.TouchStreamEvent;
import pro.userx.streaming.events.UserAttributeAction;
import pro.userx.streaming.events.UserAttributeStreamEvent;
import pro.userx.streaming.events.UserAttributeType;
import pro.userx.streaming.events.UserEventStreamEvent;
import pro.userx.streaming.events.UserIdStreamEvent;
import pro.userx.userattributes.Attribute;

public class StreamingService {
    private static final String LOG_TAG = "StreamingService";

    /**
     * Reset to zero whenever the stream name is created or cleared. It counts every event that
     * passes the recording check, even if serializing or writing it then fails.
     */
    private static final AtomicInteger eventCount = new AtomicInteger(0);

    /**
     * Null means no stream is open.
     */
    private static String currentStream;

    /**
     * Puts three clock readings into one event: system time, the time offset and Clock.now().
     */
    public static void pushTimeInfo() {
        StreamingService.pushEvent(new TimeInfoStreamEvent(Clock.systemNow(), Clock.getTimeOffset(),
                Clock.now()));
    }


    /**
     * Returns the name of the stream that was open, or null if none was. The name is saved before
     * the time and device info events are pushed, and it is cleared only after they are written.
     */
    public static String finalizeStream(Context context, boolean ignoreDeviceInfo) {
        if (StreamingService.currentStream == null) {
            Logger2.debugInfo(LOG_TAG, "finalize stream with empty stream");
            return null;
        }

        Logger2.debugInfo(LOG_TAG, "finalize stream");
        String returnVal = StreamingService.currentStream;
        StreamingService.pushTimeInfo();

        DeviceMetrics metrics = AppUtils.getDeviceMetrics(context);
        pushEvent(new DeviceInfoStreamEvent(UserXPreferences.getApiKey(),
                context.getPackageName(), "4.2.1",
                255, AppUtils.getPlatform(), AppUtils.getAppVersion(context),
                AppUtils.getLocale(),
                Build.MANUFACTURER, Build.MODEL,
                AppUtils.getDeviceType(context), String.valueOf(AppUtils.getDensityDpi(context)),
                Build.VERSION.RELEASE,
                metrics.getWidth(),
                metrics.getHeight(),
                metrics.getDensity(),
                metrics.getXdpi(),
                metrics.getYdpi(),
                AnalyticsHelper.fetchGoogleAdvertisingId(context),
                UserXSdk.getSessionId2(),
                UserXPreferences.getExternalId(), UserXPreferences.getThirdPartyIds(), ignoreDeviceInfo));

        StreamingService.currentStream = null;
        StreamingService.eventCount.set(0);

        return returnVal;
    }

    /**
     * For example, stream name abc gives <base dir>/streams/abc; no stream state is read or
     * created.
     */
    public static String getSessionDir(String currentStream) {
        return getStreamsDir() + "/" + currentStream;
    }

    /**
     * Clears the name and count before deleting the directory, so the next ensureStreamName call
     * starts a new stream name.
     */
    public static void deleteCurrentStream() {
        Logger2.debugInfo(LOG_TAG, "deleteCurrentStream requested");
        String msg;
        String streamName = StreamingService.currentStream;
        if (streamName == null) {
            msg = "deleteCurrentStream exit, no session";
        } else {
            StreamingService.currentStream = null;
            StreamingService.eventCount.set(0);
            StreamFiles.deleteFile(getSessionDir(streamName));
            msg = "deleteCurrentStream finished, deleted stream name: " + streamName;
        }

        Logger2.debugInfo(LOG_TAG, msg);
    }

    public static void pushTouchEvent(long touchTime, GestureType type,
                                      List<TimedPoint> trace,
                                      String viewName, String screenName, boolean uxHidden, boolean recognized,
                                      ScreenOrientation orientation) {
        pushEvent(new TouchStreamEvent(touchTime, type,
                trace, viewName, screenName, uxHidden, recognized, orientation));
    }

    public static void pushCrashEvent(String viewName, String message, String stacktrace) {
        pushEvent(new CrashStreamEvent(viewName, message, stacktrace));
    }

    public static void pushScreenEvent(String screenName, String activityName, DeviceScreenType deviceScreenType, boolean isTablet) {
        pushEvent(new ScreenStreamEvent(screenName, activityName, deviceScreenType, isTablet));
    }


    public static void pushUserEvent(String eventName, Map<String, String> params) {
        pushLimitedUserEvent(eventName, params);
    }

    /**
     * The early return needs both conditions: recording allowed in preferences and no recording in
     * progress. Any other combination goes on to write the event.
     */
    private static void pushEvent(BaseStreamEvent event) {
        // don't do anything when recording not in process

        if (UserXPreferences.isAllowRecordSession() && !UserXSdk.getInstance().getSessionTracker().isSessionRecordingInProcess()) {
            Logger2.debugInfo(LOG_TAG, "ignore stream push! sessionRecordingInProcess = false, event: " + event.toJsonSafe());
            return;
        }

        try {
            StreamingService.eventCount.incrementAndGet();

            String json = event.toJson();

            // A false result is only logged; the event is not retried.
            boolean writeResult = StreamFiles.appendMetaLine(json);

            if (!writeResult) {
                Logger2.warn(LOG_TAG, "pushEvent with writeResult=false! eventJson: " + json);
            }
        } catch (Exception e) {
            Logger2.errorWithCause(LOG_TAG, "Unable to pushEvent", e);
        }
    }

    public static void pushImageEvent(final SavedFrame savedFrame) {
        ImageStreamEvent imageEvent = new ImageStreamEvent(savedFrame.getTimestamp(),
                AppUtils.getScreenInfo(UserXSdk.getApplication()));
        pushEvent(imageEvent);
    }

    /**
     * Skips an entry silently when its name is empty, its value is null, or its value's text is
     * empty. Name and value are cut to 100 characters. The event uses the original name with the
     * truncated value; the truncated name appears only in logs. All entries share one timestamp
     * taken before the loop.
     */
    public static void pushUserAttributes(Attribute... attributes) {
        long now = Clock.now();
        for (Attribute attribute : attributes) {
            if (AttributeValidator.isNotEmpty(attribute.getName()) &&
                    attribute.getValue() != null &&
                    AttributeValidator.isNotEmpty(String.valueOf(attribute.getValue()))) {
                String name = AttributeValidator.truncate(attribute.getName(), 100);
                String value = AttributeValidator.truncate(String.valueOf(attribute.getValue()), 100);

                UserAttributeType type = UserAttributeType.convert(attribute.getType());
                if (type == null) {
                    Logger2.debugInfo(LOG_TAG, "user attribute with empty type! Name: " + name);
                } else {
                    UserAttributeAction action = UserAttributeAction.convert(attribute.getAction());
                    if (action == null) {
                        Logger2.debugInfo(LOG_TAG, "user attribute with empty action! Name: " + name);
                    } else {
                        pushEvent(new UserAttributeStreamEvent(now, type, attribute.getName(), value, action));
                    }
                }
            }
        }
    }

    public static String getScreensFile(String currentStream) {
        return getStreamsDir() + "/" + currentStream + "/screens.bin";
    }

    private static void ensureStreamName() {
        if (StreamingService.currentStream == null) {
            // The name is the decimal text of Clock.systemNow() at creation, and the count
            // restarts at zero with it.
            StreamingService.currentStream = String.valueOf(Clock.systemNow());
            StreamingService.eventCount.set(0);
        }
    }

    public static void pushSystemEvent(String eventName, String key, String value) {
        // Wraps the single key-value pair in a new map for the event.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(key, value);
        SystemEventStreamEvent systemEvent = new SystemEventStreamEvent(Clock.now(), eventName, paramsMap);
        pushEvent(systemEvent);
    }

    public static void pushSystemEventWithMap(String eventName, Map<String, String> paramsMap) {
        SystemEventStreamEvent systemEvent = new SystemEventStreamEvent(Clock.now(), eventName, paramsMap);
        pushEvent(systemEvent);
    }

    public static int getEventCount() {
        return StreamingService.eventCount.get();
    }

    public static String getMetaFile(String sessionId) {
        return getStreamsDir() + "/" + sessionId + "/meta.stream";
    }

    /**
     * Caps user events at 500 using the counter kept by BackgroundEventTracker, which
     * checkSessionTimeout resets. For example, at count 499 the event is pushed, the count becomes
     * 500, and one USER_EVENTS_LIMIT system event follows. From 500 on, user events are dropped
     * without logging.
     */
    public static void pushLimitedUserEvent(String eventName, Map<String, String> params) {
        int eventCount = BackgroundEventTracker.getEventCount();
        if (eventCount < 500) {
            UserEventStreamEvent event = new UserEventStreamEvent(0, eventName, params);
            pushEvent(event);

            BackgroundEventTracker.incrementEventCount();
            eventCount++;
            if (eventCount == 500) {
                // push service event
                pushSystemEventNoMap("USER_EVENTS_LIMIT");
            }
        }
    }

    /**
     * Opens a stream name if none exists, so calling it has a side effect; getCurrentStreamUrl
     * builds the same path.
     */
    public static String getCurrentStreamPath() {
        ensureStreamName();
        return Density.getBaseDir() + "/streams/" + StreamingService.currentStream;
    }

    public static void pushResumeEvent(String activityId) {
        pushEvent(new ActivityStreamEvent(Clock.now(), activityId, LifecycleState.RESUME));
    }

    public static String getCurrentStreamUrl() {
        ensureStreamName();
        return Density.getBaseDir() + "/streams/" + StreamingService.currentStream;
    }

    public static void pushSystemEventNoMap(String eventName) {
        // Sends a null parameter map, unlike the other two system event methods.
        SystemEventStreamEvent systemEvent = new SystemEventStreamEvent(Clock.now(), eventName, null);
        pushEvent(systemEvent);
    }

    public static String getStreamsDir() {
        return Density.getBaseDir() + "/streams";
    }

    public static void pushUserId(String userId) {
        pushEvent(new UserIdStreamEvent(userId));
    }

    public static void pushPauseEvent() {
        pushEvent(new ActivityStreamEvent(Clock.now(), null, LifecycleState.PAUSE));
    }

    public static void pushLogEvent(String json) {
        pushEvent(new LogStreamEvent(Clock.now(), json));
    }

    /**
     * Raises the count without writing any event.
     */
    public static void incrementEventCount() {
        StreamingService.eventCount.incrementAndGet();
    }
}
