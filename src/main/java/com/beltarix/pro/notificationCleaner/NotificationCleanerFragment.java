/*
 * Lists the clearable notifications that a notification listener service has stored, grouped by
 * app, and lets the user clear them by swiping a group or by pressing the action button. Loading
 * goes through listenAndLoad: it registers the receiver, then the scan task broadcasts a GET_ALL
 * command and blocks on loadSignal. The receiver fills the shared notifications list from
 * SharedPreferences and releases the semaphore, and the task then sorts, groups and hands the
 * groups to the adapter. Cleaning sends remove broadcasts through each group, shows a result
 * screen, and reloads once that screen leaves the back stack.
 */
package com.beltarix.pro.notificationCleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import analytics.revenue.AdPlacement;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.settings.HelpFragment;

import result.CleanResultFragment;

import elements.GroupListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NotificationCleanerFragment extends CleaningFragment<NotificationAdapter> implements GroupListener {
    /**
     * Built once per fragment instance. It is registered again before each load and unregistered
     * by the scan task when that load ends.
     */
    private StackedNotificationReceiver receiver;
    /**
     * Starts with zero permits, so the scan task blocks until the receiver releases one. It is
     * drained after each wait so that a leftover permit cannot end the next wait early.
     */
    private Semaphore loadSignal;
    private View rootView;
    /**
     * Shared between onReceive, which fills it, and the scan task's doWork and onStart, which read
     * and clear it.
     */
    private volatile List<Notification> notifications;

    public NotificationCleanerFragment() {
        super();
        receiver = new StackedNotificationReceiver();
        loadSignal = new Semaphore(0);
        notifications = new ArrayList<>();
    }

    private class StackedNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unknown action parses to null and is ignored.
            NotificationListener.Command action = NotificationListener.Command.fromValue(
                    intent.getStringExtra("com.space.cleaner.notifications.event.action"));
            if (action == null) {
                return;
            }
            switch (action) {
                case GET_ALL:
                    // Clearing first makes each answer replace the list instead of appending, so a
                    // second answer does not duplicate entries.
                    notifications.clear();
                    SharedPreferences preferences = context.getSharedPreferences("space.cleaner.notifications.storage.stacked", Context.MODE_PRIVATE);
                    // Each stored value is treated as a JSON string. A value that fails the cast
                    // or the parse is logged and skipped, so one bad entry does not drop the
                    // others.
                    for (Object i : preferences.getAll().values()) {
                        try {
                            notifications.add(Notification.fromJson2((String) i));
                        } catch (Exception e) {
                            AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
                        }
                    }
                    // Wakes up the scan task waiting for the stored notifications
                    loadSignal.release();
                    break;
                default:
                    break;
            }
        }
    }

    private void onCloseClick(View view) {
        navigateBack();
    }

    private void onHelpClick(View view) {
        replaceFragmentSimple(getChildFragmentManager(), new HelpFragment());
    }

    private void onCleanClick(View view) {
        runCleaningFlow();
    }

    /**
     * A group calls this when its last entry is removed, so its row is dropped.
     */
    @Override
    public void onGroupEmptied(final NotificationElement group) {
        adapter.removeItem(group);
        updateEmptyState();
    }

    @Override
    public void onGroupChanged(final NotificationElement group) {
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Pushes an EMPTY event to NotificationSummary. It is skipped while the fragment has no
     * activity.
     */
    private void updateEmptyState() {
        FragmentActivity a = getActivity();
        if (a != null) {
            NotificationSummary.updateStack(a, null, NotificationSummary.SummaryEvent.EMPTY);
        }
    }

    /**
     * Must run after the receiver is registered, because the task unregisters it when the wait
     * ends. listenAndLoad keeps that order.
     */
    protected void loadNotifications() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                Intent intent = new Intent("com.space.cleaner.notifications.executor.event");
                intent.putExtra("com.space.cleaner.notifications.event.action", NotificationListener.Command.GET_ALL.getValue());
                // Limits the command broadcast to receivers in this app's own package.
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);
                try {
                    // Wait for the listener service to answer, at most 10 seconds
                    loadSignal.tryAcquire(10, TimeUnit.SECONDS);
                    // If the wait timed out, the task still goes on with whatever the list holds,
                    // which may be nothing.
                    getContext().getApplicationContext().unregisterReceiver(receiver);
                    loadSignal.drainPermits();
                } catch (InterruptedException e) {
                    // The fragment may be detached by now, so getContext() can be null.
                    Application.getAppContext().unregisterReceiver(receiver);
                    return;
                }
                List<Notification> copy = notifications;
                if (copy == null) {
                    return;
                }
                // Works on a copy so that sorting does not touch the list the receiver writes.
                List<Notification> stacked = new ArrayList<>(copy);
                List<NotificationElement> stackedItems = new ArrayList<>();
                // Holds the labels that already have a group, so each app label maps to one group.
                Set<String> titleBuffer = new TreeSet<>();
                // When the summary is enabled, a summary group titled APP_NAME goes first. Its
                // title is put in titleBuffer, so later lookups by that label find the summary
                // group.
                if (NotificationSummary.isSummaryEnabled(getContext())) {
                    FragmentActivity a = getActivity();
                    Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_assistant_cerclemdpi);
                    NotificationElement summary = new NotificationElement(a, NotificationCleanerFragment.this,
                            icon, Application.APP_NAME, getResources().getString(R.string.notification_summary_clean), false
                    );
                    summary.setRemovable(true);
                    titleBuffer.add(Application.APP_NAME);
                    stackedItems.add(summary);
                }
                PackageManager manager = getContext().getPackageManager();
                // Sorts newest first. For post times 100 and 200, compareByPostTime puts 200
                // before 100, so each group lists its entries newest first.
                Collections.sort(stacked, (Object lhs, Object rhs) -> {
                    return compareByPostTime((Notification) lhs, (Notification) rhs);
                });
                for (Notification i : stacked) {
                    try {
                        String source = i.packageName;
                        // Throws NameNotFoundException for a package that is not installed. The
                        // catch below logs it and skips that notification.
                        ApplicationInfo info = manager.getApplicationInfo(source, 0);
                        // Skips this app's own notifications and those marked not clearable.
                        if (source.equals(Application.packageName) || !i.clearable) {
                            continue;
                        }
                        String name = info.loadLabel(manager).toString();
                        Drawable icon = AppHelper.getAppIcon(manager, info);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                        OptimizableElement entry = new OptimizableElement(icon, sdf.format(i.postTime), i.text, source, i.key,
                                0L, i, true);
                        // Notifications of the same app are grouped under one element
                        if (titleBuffer.contains(name)) {
                            NotificationElement holder = null;
                            for (NotificationElement j : stackedItems) {
                                if (name.equals(j.getTitle())) {
                                    holder = j;
                                    break;
                                }
                            }
                            if (holder != null) {
                                holder.addElement(entry);
                                // A second notification for a label re-enables the group and
                                // clears its dismissed flag, while a new group starts dismissed. A
                                // group with one notification therefore stays dismissed.
                                holder.setEnabled(true);
                                holder.setDismissed(false);
                            }
                        } else {
                            titleBuffer.add(name);
                            FragmentActivity activity = getActivity();
                            NotificationElement holder = new NotificationElement(activity, NotificationCleanerFragment.this,
                                    AppHelper.getAppIcon(manager, info), name, null, false);
                            holder.addElement(entry);
                            holder.setRemovable(true);
                            holder.setDismissed(true);
                            stackedItems.add(holder);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
                    }
                    // Cancellation is checked after each notification. A cancelled scan stops
                    // partway and still hands its partial groups to the adapter below.
                    if (isCancelled()) {
                        break;
                    }
                }
                stacked.clear();
                titleBuffer.clear();
                adapter.addItems(stackedItems);
                updateEmptyState();
            }

            // Descending order: y is compared with x, so the later post time sorts first.
            private static int compareByPostTime(Notification x, Notification y) {
                return Long.compare(y.postTime, x.postTime);
            }

            @Override
            public void onStart() {
                // Empties the adapter and the shared list so that a reload does not show groups
                // from the previous run.
                adapter.clearItems();
                if (notifications != null) {
                    notifications.clear();
                }
            }
        };
        startScanning();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FeatureTracker.trackFeature(getContext(), FeatureTracker.FeatureType.NOTIFICATIONS_CLEANER);
        rootView = inflater.inflate(R.layout.notification_cleaner_fragment, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));

        ImageView view = rootView.findViewById(R.id.help);
        view.setOnClickListener(v -> onHelpClick(v));

        adapter = new NotificationAdapter();
        recyclerView = rootView.findViewById(R.id.cleaner_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        resultsView = recyclerView;

        // Allows swipes toward END only. onMove returns false, so dragging does nothing.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.END) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                NotificationElement item = adapter.getItem(viewHolder.getAdapterPosition());

                if (item != null) {
                    // Swiping the summary row turns the summary off instead of sending removal
                    // broadcasts.
                    if (item.getTitle() != null && item.getTitle().equals(Application.APP_NAME)) {
                        NotificationSummary.disableSummary(getContext());
                        adapter.removeItem(item);
                    } else {
                        // Sends a remove broadcast for every entry in the group, whether or not it
                        // is selected, unlike the clean button, which uses only selected entries.
                        item.removeAllElements(getContext().getApplicationContext());
                        adapter.removeItem(item);
                        updateEmptyState();
                    }
                }
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressView = rootView.findViewById(R.id.progressLayout);

        actionButton = rootView.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(v -> onCleanClick(v));
        // Only prompts for listener access. Registration and loading below go ahead either way.
        if (!NotificationListenerUtils.isListenerEnabled(getContext())) {
            NotificationListenerUtils.showPermissionDialog(getContext());
        }
        listenAndLoad();
        handleRuntimeMode();
        return rootView;
    }

    private void listenAndLoad() {
        IntentFilter filter = new IntentFilter("com.space.cleaner.notifications.response");
        // From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().getApplicationContext().registerReceiver(receiver, filter);
        }
        loadNotifications();
    }

    /**
     * Drops the view references and listeners. The receiver is not touched here because each scan
     * unregisters it.
     */
    @Override
    public void onDestroyView() {
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        recyclerView = null;
        emptyView = null;
        resultsView = null;
        if (adapter != null) {
            adapter.clearItems();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.NOTIFICATIONS_CLEANER_NATIVE;
    }

    @Override
    protected void onRuntimeMode(String mode) {
        // NO-OP
    }

    @Override
    protected boolean isCleaningNeeded() {
        return true;
    }

    @Override
    protected boolean shouldStartImmediately() {
        return false;
    }

    @Override
    protected void runCleaningFlow() {
        // Records the feature use and a click event before starting the background clean.
        FeatureTracker.trackFeature(getContext(), FeatureTracker.FeatureType.NOTIFICATIONS_CLEANER);
        Map<String, Object> info = new HashMap<>();
        info.put("Notification_Cleaner_Clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", info, false);
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                List<NotificationElement> copy = adapter.getItems();
                for (NotificationElement i : copy) {
                    // The summary row (removable and titled APP_NAME) turns the summary off. Every
                    // other group broadcasts removal only for its selected entries.
                    if (i.isRemovable() && i.getTitle() != null && i.getTitle().equals(Application.APP_NAME)) {
                        NotificationSummary.disableSummary(getContext());
                    } else {
                        i.removeVisibleElements(getContext().getApplicationContext());
                    }
                }
            }

            @Override
            public void onFinish() {
                // Clears the list without waiting for the listener service to act on the
                // broadcasts. The result screen then goes over full_overlay_container with null
                // result data.
                adapter.clearItems();
                updateEmptyState();
                Fragment fragment = new CleanResultFragment();
                ((CleanResultFragment)fragment).setResultData(null);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.full_overlay_container, fragment);
                transaction.addToBackStack(fragment.getTag());
                // Commits even if the state has already been saved, accepting that the transaction
                // may be lost if the state is restored.
                transaction.commitAllowingStateLoss();
                // Once the result closes, the cleaner gathers again what the listener holds now.
                FragmentManager manager = getFragmentManager();
                manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Fires on every back-stack change. It acts only once the result fragment
                        // is gone and this fragment is still attached, then removes itself so that
                        // the reload runs once.
                        if (!fragment.isAdded() && isAdded()) {
                            manager.removeOnBackStackChangedListener(this);
                            listenAndLoad();
                        }
                    }
                });
            }
        };
        startCleaning();
    }
}
