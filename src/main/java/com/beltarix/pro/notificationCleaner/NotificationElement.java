/*
 * One group row, holding either one app's notifications or the summary entry, with the entries
 * kept in a list and in a LinearElementAdapter that it creates and passes itself to. It implements
 * ElementListener. When an entry is removed, it sends a REMOVE broadcast carrying the entry's
 * payload, or turns the summary off for entries keyed by this app's package. It then reports to
 * the GroupListener whether the group emptied or only changed. The activity and the listener are
 * held weakly, and calls that need them are skipped once they are gone. The state flags are
 * AtomicBooleans that the fragment's scan task sets and the getters read.
 */
package com.beltarix.pro.notificationCleaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltarix.pro.Application;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;
import elements.GroupListener;

import logging.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationElement implements ElementListener {
    private final WeakReference<Activity> activityRef;
    private final WeakReference<GroupListener> listenerRef;
    private final Drawable icon;
    private final LinearElementAdapter adapter;
    private final List<OptimizableElement> elements;
    private final String title;
    private final String subtitle;
    private AtomicBoolean enabled;
    private AtomicBoolean removable;
    private AtomicBoolean dismissed;
    private AtomicBoolean expandable;

    /**
     * selected sets the initial enabled flag. removable and expandable start true, and dismissed
     * starts false.
     */
    NotificationElement(final Activity activity, final GroupListener listener, Drawable icon, String title, String subTitle, boolean selected) {
        adapter = new LinearElementAdapter(this, 1);
        elements = new ArrayList<>();
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(listener);
        this.icon = icon;
        this.title = title;
        this.subtitle = subTitle;
        enabled = new AtomicBoolean(selected);
        removable = new AtomicBoolean(true);
        dismissed = new AtomicBoolean(false);
        expandable = new AtomicBoolean(true);
    }

    @Override
    public void onElementSelected(final OptimizableElement element) {
        // NO-OP
    }

    @Override
    public void onElementRemoved(final OptimizableElement element) {
        AppLogger.tag("NotificationElement").log("onElementRemoved: ");
        Activity activity = getActivity();
        if (activity != null) {
            sendRemoveBroadcast(element, activity);
        }
        // If the adapter holds exactly one item at this point, the group is marked disabled. The
        // listener then gets onGroupEmptied at zero items, and onGroupChanged otherwise.
        if (adapter.getItemCount() == 1) {
            enabled.set(false);
        }
        GroupListener listener = listenerRef.get();
        if (listener != null) {
            if (adapter.getItemCount() == 0){
                listener.onGroupEmptied(this);
            } else {
                listener.onGroupChanged(this);
            }
        }
    }

    @Override
    public void onSelectionChanged(final OptimizableElement element, boolean selected) {
        // NO-OP
    }

    private void sendRemoveBroadcast(final OptimizableElement element, @NonNull Context context) {
        // An entry keyed by this app's own package turns the summary off instead of asking the
        // listener service to remove anything.
        if (element.key != null && element.key.equals(Application.packageName)) {
            NotificationSummary.disableSummary(context);
        } else {
            Intent intent = new Intent("com.space.cleaner.notifications.executor.event");
            intent.putExtra("com.space.cleaner.notifications.event.action", NotificationListener.Command.REMOVE.getValue());
            // The payload extra tells the listener service which notification to remove.
            // setPackage keeps the broadcast inside this app.
            intent.putExtra("com.space.cleaner.notifications.executor.remove", element.payload);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onElementClicked(final OptimizableElement element) {
        // Opens the source app through its launch intent. This does nothing for entries keyed by
        // this app, for entries with a null key, for apps without a launch intent, or once the
        // activity is gone.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        if (element != null && element.key != null) {
            if (element.key.equals(Application.packageName)) {
                return;
            }
            Intent i = pm.getLaunchIntentForPackage(element.key);
            if (i != null) {
                NotificationElement.safedkActivityStartActivity(activity, i);
            }
        }
    }

    void addElement(final OptimizableElement element) {
        // Locking the list keeps adds to the list and the adapter in the same order when callers
        // run concurrently.
        synchronized (elements) {
            if (!elements.add(element)) {
                return;
            }
            adapter.addItem(element);
        }
    }

    String getSubtitle() {
        return subtitle;
    }

    /**
     * Only the adapter's selected entries are sent. setRemovable selects or deselects every entry,
     * so on a removable group every entry goes. Nothing is removed locally here.
     */
    void removeVisibleElements(Context context) {
        List<OptimizableElement> list = adapter.getSelectedElements();
        for (OptimizableElement i : list) {
            sendRemoveBroadcast(i, context);
        }
    }

    LinearElementAdapter getAdapter() {
        return adapter;
    }

    Drawable getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    boolean isRemovable() {
        return removable.get();
    }

    boolean isExpandable() {
        return expandable.get();
    }

    boolean isEnabled() {
        return enabled.get();
    }

    boolean isDismissed() {
        return dismissed.get();
    }

    void setRemovable(boolean removable) {
        this.removable.set(removable);
        // Also sets the selection of every entry to the same value, which decides what
        // removeVisibleElements sends.
        adapter.changeElementsSelection(removable);
    }

    void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    void setDismissed(boolean dismissed) {
        this.dismissed.set(dismissed);
    }

    void clearElements() {
        // Uses the same lock as addElement, so a clear cannot interleave with an add.
        synchronized (elements) {
            elements.clear();
            adapter.clear();
        }
    }

    @Nullable
    @Override
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Sends removal for every entry, regardless of selection.
     */
    void removeAllElements(final Context context) {
        List<OptimizableElement> toRemove = adapter.getElements();
        for (OptimizableElement i : toRemove) {
            sendRemoveBroadcast(i, context);
        }
    }

    /**
     * AtomicBoolean keeps Object's equals, and each instance creates its own flag objects. So two
     * different NotificationElement objects never compare equal, and equals holds only for the
     * same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;

        NotificationElement that = (NotificationElement) o;

        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
            return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        if (removable != null ? !removable.equals(that.removable) : that.removable != null)
            return false;
        if (dismissed != null ? !dismissed.equals(that.dismissed) : that.dismissed != null)
            return false;
        return expandable != null ? expandable.equals(that.expandable) : that.expandable == null;
    }

    /**
     * Built from the same fields as equals, so the two stay consistent.
     */
    @Override
    public int hashCode() {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (enabled != null ? enabled.hashCode() : 0);
        result = 31 * result + (removable != null ? removable.hashCode() : 0);
        result = 31 * result + (dismissed != null ? dismissed.hashCode() : 0);
        result = 31 * result + (expandable != null ? expandable.hashCode() : 0);
        return result;
    }

    /**
     * Logs a debug line, ignores a null intent, and otherwise starts the activity.
     */
    public static void safedkActivityStartActivity(Activity activity,Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");

            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
    }
}
