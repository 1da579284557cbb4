/*
 * Holds one snapshot of an activity as the lookup in ActivityService sees it. It keeps the
 * activity, its client record (when found by reflection), its name string, a cached window state
 * and a freshness timestamp. Only the timestamp and the window state change after construction.
 */
package app.analytics2;

import android.app.Activity;

public class ActivityHolder {
    private long timestamp;
    private Activity activity;
    private Object record;
    private String activityName;
    private WindowManagerState windowState;
    /**
     * True when the holder came from a resume callback; such a holder counts as active without a
     * client record.
     */
    private boolean resumed;

    public ActivityHolder(long timestamp, Object activityClientRecord, Activity activity, String activityName, boolean resumed) {
        this.timestamp = timestamp;
        this.record = activityClientRecord;
        this.activity = activity;
        this.activityName = activityName;
        this.resumed = resumed;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWindowState(WindowManagerState windowState) {
        this.windowState = windowState;
    }

    public String getActivityName() {
        return activityName;
    }

    public Object getRecord() {
        return record;
    }

    public WindowManagerState getWindowState() {
        return windowState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isResumed() {
        return resumed;
    }
}
