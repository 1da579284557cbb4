/*
 * Tracks the foreground activity in static fields so other code can ask for it cheaply.
 * getCurrentActivity first rechecks the cached holder. If that fails, it reads the platform
 * ActivityThread's activity records by reflection and caches the first usable one.
 * onActivityDestroyed and setHolder update that cache from lifecycle events. getWindowState reads
 * the window manager's global root and param lists through the cached activity and keeps them on
 * the holder until they are stale or cleared.
 */
package app.analytics2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.Map;

public class ActivityService {
    /**
     * Cached current activity; it is set by setHolder or by the reflective search, and cleared on
     * destroy or when it no longer looks active.
     */
    private static ActivityHolder holder;
    /**
     * Name and time of the last destroyed activity, so the reflective search skips that activity
     * for 300 ms afterwards.
     */
    private static ActivityHolder stoppedHolder;
    private static String activityId;

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity turns up; it stops
     * and returns null at an Application or at any context that is not a wrapper.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof Application) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Casts the content frame to ViewGroup and returns its first child, the root of the layout the
     * activity set, or null when it has no children.
     */
    public static View getContentView(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        return ((ViewGroup) view).getChildAt(0);
    }

    /**
     * Replaces the id with a new generated value; getActivityId returns null until this has run
     * once.
     */
    public static void refreshActivityId() {
        activityId = AppUtils.generateId();
        Logger.debugInfo("ActivityService", "new activityId generated: " + activityId);
    }

    /**
     * Returns the foreground activity, or null. Any throwable in either stage is swallowed, so a
     * reflection failure yields null.
     */
    @SuppressWarnings("unchecked")
    public static Activity getCurrentActivity() {
        try {
            if(holder != null) {
                final Object activityClientRecord = holder.getRecord();
                // A resumed holder is trusted by its flag; otherwise it needs a client record
                // whose paused field can be read.
                if (holder.isResumed() || (activityClientRecord != null)) {
                    // Fast path with no checks for a holder touched within 50 ms. setHolder stores
                    // now + 30, so the holder is returned directly from 20 ms before to 80 ms
                    // after that call.
                    if (Math.abs(System.currentTimeMillis() - holder.getTimestamp()) < 50) {
                        Clock.refresh();
                        return holder.getActivity();
                    }
                    // For a non-resumed holder the record's paused field decides; refreshing the
                    // timestamp reopens the 50 ms fast path.
                    final boolean active = holder.isResumed() || !((boolean) ReflectionUtils.getFieldValue("paused", activityClientRecord));
                    if(active) {
                        holder.setTimestamp(System.currentTimeMillis());
                        Clock.refresh();
                        return holder.getActivity();
                    }
                }
                // Reached when the holder has neither the resumed flag nor a record, or its record
                // reports paused.
                holder = null;
            }
        } catch (Throwable ex) {
            // do nothing
        }
        try {
            // Fallback: ActivityThread.currentActivityThread().mActivities has a record per live
            // activity. The first record that is not paused, has an activity and is not the
            // just-destroyed one is cached and returned. When several qualify, the map's iteration
            // order decides.
            Class<?> activityThreadClass = ReflectionUtils.findClass("android.app.ActivityThread");
            Method method = ReflectionUtils.lookupMethod("currentActivityThread", activityThreadClass);
            Object currentActivityThread = method.invoke(null);
            Map<Object, Object> activities = (Map<Object, Object>)ReflectionUtils.getFieldValue("mActivities", currentActivityThread);

            if (activities == null || activities.isEmpty()) {
                return null;
            }

            for (Object activityRecord : activities.values()) {
                final boolean paused = (boolean)ReflectionUtils.getFieldValue("paused", activityRecord);
                if (paused) {
                    continue;
                }
                final Activity activity = (Activity) ReflectionUtils.getFieldValue("activity", activityRecord);
                if (activity == null) {
                    continue;
                }
                // Matched by name through isSameName. For example, if destroyed at t=1000, a match
                // found at t=1200 is skipped, but one found at t=1300 is eligible.
                if (stoppedHolder != null && AppUtils.isSameName(stoppedHolder.getActivityName(), activity.toString()) &&
                        ((System.currentTimeMillis() - stoppedHolder.getTimestamp()) < 300)) {
                    continue;
                }
                Clock.refresh();
                // Cached as not resumed, with its record, so later calls check the record's paused
                // field.
                holder = new ActivityHolder(System.currentTimeMillis(), activityRecord, activity, activity.toString(), false);
                Logger.debugInfo("ActivityService", "activity found " + activity);

                return activity;
            }
        } catch (Throwable e) {
            // do nothing
        }
        return null;
    }

    /**
     * Records the destroyed activity for the 300 ms skip, and drops the holder only when it refers
     * to this same instance.
     */
    public static void onActivityDestroyed(Activity activity) {
        stoppedHolder = new ActivityHolder(System.currentTimeMillis(), null, null,
                activity.toString(), false);
        if(holder != null && holder.getActivity() != null && activity == holder.getActivity()) {
            holder = null;
            Logger.debugInfo("ActivityService", "activityHolder cleared");
        }
    }

    public static boolean isDisabled(Context context) {
        return false;
    }

    /**
     * Returns the cached window state, or null when no activity is cached. When the state is
     * absent or stale, it is rebuilt from the cached activity's window manager fields mGlobal,
     * mRoots and mParams and stored on the holder.
     */
    public static WindowManagerState getWindowState() {
        if(holder != null && holder.getActivity() != null) {
            WindowManagerState state = holder.getWindowState();
            if (state == null || state.isStale()) {
                Activity activity = holder.getActivity();
                Object mGlobal = ReflectionUtils.getFieldValue("mGlobal", activity.getWindowManager());
                Object mView = ReflectionUtils.getFieldValue("mRoots", mGlobal);
                Object mParams = ReflectionUtils.getFieldValue("mParams", mGlobal);
                state = new WindowManagerState(mGlobal, mView, mParams);
                holder.setWindowState(state);
            }
            return state;
        }
        return null;
    }

    /**
     * Caches the activity as resumed with a timestamp 30 ms ahead, which widens the fast path in
     * getCurrentActivity to about 80 ms after this call.
     */
    public static void setHolder(Activity activity) {
        try {
            holder = new ActivityHolder(System.currentTimeMillis() + 30, null, activity, activity.toString(), true);
        } catch (Throwable e) {
            // do nothing
        }
    }

    public static String getActivityId() {
        return activityId;
    }

    /**
     * Forces the next getWindowState call to rebuild; does nothing without a cached holder.
     */
    public static void clearWindowState() {
        if(holder == null) {
            return;
        }
        holder.setWindowState(null);
    }
}
