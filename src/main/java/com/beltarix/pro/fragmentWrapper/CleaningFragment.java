/*
 * Base fragment that runs one scan task and one clean task on background threads and switches its
 * progress, results and empty views around them. startScanning and startCleaning each start a new
 * thread for a runnable that takes both semaphores, runs the task's onStart on the UI thread and
 * waits for it, runs doWork on the worker, pads the run to about 1.5 seconds, then posts the
 * finish and abort callbacks to the UI thread. A task's worker field marks it as running; it is
 * cleared when the runnable ends or in onDestroy, which also cancels and interrupts live workers.
 * Static helpers swap fragments in the primary container, and the show methods pack data into
 * Bundles for completion screens added on top.
 */
package com.beltarix.pro.fragmentWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.revenue.AdPlacement;
import app.analytics.events.AppLogger;
import app.analytics.events.ButtonEvent;
import app.analytics.events.LogLevel;
import app.completion.BackStackMode;
import app.completion.BaseNavFragment;
import app.completion.CompletionFragment;
import app.completion.ConfirmDialogData;
import app.completion.ItemListener;
import app.completion.OopsExitModal;
import app.ui.ActionItem;
import notifications.InfoFactory;
import notifications.NotificationInfo;

/**
 * The generic fragment base to present cleaning and scanning views
 */
public abstract class CleaningFragment<T extends RecyclerView.Adapter> extends Fragment {

@Nullable
    protected Button actionButton;

@Nullable
    protected RecyclerView recyclerView;

@Nullable
    protected T adapter;

/**
 * Chooses what navigateBack pops; by default the whole back stack.
 */
@NonNull
    protected BackStackMode popMode = BackStackMode.POP_MAIN;
/**
 * Must be set before startScanning, which throws when it is null.
 */
@Nullable
    protected BackgroundTask scanTask;
/**
 * Must be set before startCleaning, which throws when it is null.
 */
@Nullable
    protected BackgroundTask cleanTask;
    /**
     * Captured in onCreate and cleared in onDestroy; worker code copies it to a local before use,
     * so a concurrent destroy cannot null it between the check and the call.
     */
    @Nullable
    private Activity activity;
    /**
     * Both runnables take scanLock then cleanLock and release them in reverse order, so a scan and
     * a clean never overlap, and the fixed order keeps two waiting runs from deadlocking each
     * other.
     */
    private final Semaphore scanLock = new Semaphore(1);

    private final Semaphore cleanLock = new Semaphore(1);
    /**
     * Set only after a clean finishes uncancelled; reported to the listener in onDetach.
     */
    private final AtomicBoolean cleaned = new AtomicBoolean(false);
    private final AtomicBoolean dismissable = new AtomicBoolean(false);
    /**
     * True from the start of the clean runnable, including while it waits for the locks, until its
     * finally block.
     */
    private final AtomicBoolean cleaning = new AtomicBoolean(false);
    /**
     * Runs on the worker thread; only the prepare, finish and abort steps are posted to the UI
     * thread, and the work waits for the prepare step.
     */
    private final Runnable scanRunnable = new Runnable() {

@Override
        public void run() {
        // These flags record which permits were actually taken, so an interrupt during either
        // acquire releases only what this run holds.
        boolean scanHeld = false;
        boolean cleanHeld = false;
        try {
        scanLock.acquire();
        scanHeld = true;
        cleanLock.acquire();
        cleanHeld = true;

// Measured after both locks are held, so time spent waiting for a running clean does not count
// toward the padding.
final long startTime = SystemClock.elapsedRealtime();

        // Pre-scan, finished on the UI thread before the work starts: onStart resets what doWork fills.
        if (!scanTask.isCancelled()) {
        runOnUiAndWait(() -> this.prepareScan());
        }


        if (!scanTask.isCancelled()) {
        // Do actual job
        scanTask.doWork();
        }


        if (!scanTask.isCancelled()) {
// Pads the run to about 1500 ms: with 400 ms elapsed the remainder is 1100 and the thread sleeps
// that long; with 1350 ms elapsed the remainder is 150, not above 200, so there is no sleep.
// SystemClock.sleep does not throw on interrupt, so a cancel during the pause is only seen at the
// next check.
final long timeSpent = 1500L - (SystemClock.elapsedRealtime() - startTime);

        if (timeSpent > 200) {
        SystemClock.sleep(timeSpent);
        }
        }


        // Update UI, if this job wasn't cancelled
        if (!scanTask.isCancelled()) {
        // runOnUi drops the post when the fragment is no longer added, so results are not applied
        // to a detached view.
        runOnUi(() -> this.finishScan());
        }

        } catch (InterruptedException ex) {
        // Reached when onDestroy interrupts the worker while it blocks in acquire or in
        // runOnUiAndWait; the remaining steps are then skipped.
        AppLogger.getInstance().logException(this, LogLevel.ERROR, ex);
        } finally {
        // Posted on every exit, cancelled or not, so after a normal finish onAbort runs after
        // onComplete; clearing worker lets startScanning run again.
        runOnUi(() -> this.abortScan());
        scanTask.worker = null;
        if (cleanHeld) {
        cleanLock.release();
        }
        if (scanHeld) {
        scanLock.release();
        }
        }
        }

// The action button is hidden and disabled before onStart, so no other action can be started while
// the scan runs.
private void prepareScan() {
        CleaningFragment.this.showScanningViews();
        scanTask.onStart();
        }

// Runs on the UI thread after doWork; it needs adapter and progressView to be set, and
// updateResultViews chooses the empty or results view from getResultCount.
private void finishScan() {
        scanTask.onFinish();
        adapter.notifyDataSetChanged();
        updateResultViews();
        scanTask.onComplete();
        }

private void abortScan() {
        scanTask.onAbort();
        }
        };
    private final Runnable cleanRunnable = new Runnable() {

@Override
        public void run() {
        boolean scanHeld = false;
        boolean cleanHeld = false;
        try {
        // Set before the lock waits, so isCleaning already reports true while a scan still holds
        // the locks.
        cleaning.set(true);
        scanLock.acquire();
        scanHeld = true;
        cleanLock.acquire();
        cleanHeld = true;

final long startTime = SystemClock.elapsedRealtime();

        // Pre-clean, finished on the UI thread before the work starts, as for the scan.
        if (!cleanTask.isCancelled()) {
        runOnUiAndWait(() -> this.prepareClean());
        }

        if (!cleanTask.isCancelled()) {
        // Do actual job
        cleanTask.doWork();
        }

        if (!cleanTask.isCancelled()) {
// Same padding as the scan but with a 100 ms floor: 1420 ms elapsed leaves 80, so there is no
// sleep; 900 ms elapsed leaves 600, which is slept.
final long timeSpent = 1500L - (SystemClock.elapsedRealtime() - startTime);

        if (timeSpent > 100) {
        SystemClock.sleep(timeSpent);
        }
        }

        // Update UI, if this job wasn't cancelled
        if (!cleanTask.isCancelled()) {
        // Both branches run onFinish, refresh the adapter, hide the result views and run
        // onComplete.
        if (isCleaningNeeded()) {
        runOnUi(() -> this.finishCleaning());
        } else {
        runOnUi(() -> this.finishWithoutCleaning());
        }
        }

        if (!cleanTask.isCancelled()) {
        // Marks the fragment as cleaned and stores the time under the class-specific key; saving
        // is skipped once the activity has been cleared.
        cleaned.set(true);
        saveLastCleaningTime(System.currentTimeMillis());
        }


        if (!cleanTask.isCancelled()) {
        // A reminder broadcast is sent only when a subclass supplies a factory and that factory
        // yields info; the default factory is null, so nothing is sent.
        final InfoFactory factory
        = CleaningFragment.this.getNotificationFactory();


        if (factory != null) {
        final NotificationInfo info = factory.create(getContext());
        if (info != null) {
final Intent notificationIntent
        = new Intent("space.cleaner.NOTIFICATION_REMINDER_LISTENER");

        notificationIntent.putExtra("NOTIFICATION_REMINDER_LISTENER_TYPE_KEY",
        info.type.getActionType());

        final Activity host = activity;
        if (host != null) {
        host.getBaseContext().sendBroadcast(notificationIntent);
        }
        }
        }
        }

        } catch (InterruptedException ex) {
        AppLogger.getInstance().logException(this, LogLevel.ERROR, ex);
        } finally {
        runOnUi(() -> this.abortClean());
        cleanTask.worker = null;
        if (cleanHeld) {
        cleanLock.release();
        }
        if (scanHeld) {
        scanLock.release();
        }
        // Cleared last, after both permits are released, so isCleaning stays true until another
        // run can take the locks.
        cleaning.set(false);
        }
        }

// Uses the same views as a scan, so the progress view also shows during cleaning.
private void prepareClean() {
        CleaningFragment.this.showScanningViews();
        cleanTask.onStart();
        }

// Hides every result view, so progressView, resultsView, emptyView and actionButton must all be
// set.
private void finishCleaning() {
        cleanTask.onFinish();
        adapter.notifyDataSetChanged();
        hideResultViews();
        cleanTask.onComplete();
        }

private void finishWithoutCleaning() {
        cleanTask.onFinish();
        adapter.notifyDataSetChanged();
        hideResultViews();
        cleanTask.onComplete();
        }

private void abortClean() {
        cleanTask.onAbort();
        }
        };
    @Nullable
    protected View emptyView;
    @Nullable
    protected View progressView;
    @Nullable
    protected View resultsView;
    @Nullable
    private String sessionKey;
    private ItemListener listener;

/**
 * Replaces fragment in this activity and add this fragment to backstack, so it will appear
 * by pressing back button. The given button event is logged in analytics.
 */
    public static void replaceFragmentTracked(@NonNull FragmentManager fragmentManager,
                                                              @Nullable ButtonEvent buttonEvent,
                                                              @NonNull Fragment fragment) {
         replaceFragmentInternal(fragmentManager, buttonEvent, fragment, null);
        }

/**
 * Replaces fragment in this activity and add this fragment to backstack, optionally passing
 * arguments to the fragment and logging the button event.
 *
 * @param bundle Optional bundle with args, use null if no args have to be added
 */
    public static void replaceFragmentInternal(@NonNull FragmentManager fragmentManager,
                                                               @Nullable ButtonEvent btnEvent,
                                                               @NonNull Fragment fragment,
                                                               @Nullable Bundle bundle) {
        // An already added fragment is left as it is, and its event is not logged.
        if (fragment.isAdded()) return;
        // Afterwards the arguments are never null: an empty Bundle is used when none are given.
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.primary_fragment_view, fragment);
        transaction.addToBackStack(fragment.getTag());
        // commitAllowingStateLoss lets this run after the host's state is saved, at the cost that
        // the change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();

        if (btnEvent != null) {
            // Logged right after the commit is scheduled, whether or not the transaction has run
            // yet.
            AppLogger.getInstance().logEvent(fragment.getContext(), btnEvent);
        }
    }

/**
 * Replaces fragment in this activity and add this fragment to backstack, so it will appear
 * by pressing back button.
 */
    public static void replaceFragmentWithArgs(@NonNull FragmentManager fragmentManager,
                                               @NonNull Fragment fragment,
                                               Bundle bundle
    ) {
        replaceFragmentInternal(fragmentManager, null, fragment, bundle);
    }

/**
 * Replaces fragment in this activity and add this fragment to backstack, so it will appear
 * by pressing back button.
 */
    public static void replaceFragmentSimple(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment
    ) {
        replaceFragmentInternal(fragmentManager, null, fragment, null);
    }


    public void navigateBack() {
        // POP_BACK removes only the top entry; POP_MAIN pops every entry, back to the screen below
        // the first one; any other mode does nothing.
        switch (popMode) {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;
            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
        }
    }

    /**
     * Runs the task on the UI thread and returns once it has run; without an activity it returns
     * at once and the task is skipped.
     */
    private void runOnUiAndWait(Runnable task) throws InterruptedException {
        // The latch blocks the worker until the posted task has run on the UI thread; await throws
        // InterruptedException when onDestroy interrupts the worker.
        final CountDownLatch done = new CountDownLatch(1);
        final Activity host = getActivity();
        if (host != null) {
            host.runOnUiThread(() -> { task.run(); done.countDown(); });
        } else {
            done.countDown();
        }
        done.await();
    }

    public final void runOnUi(Runnable task) {
        Activity fragmentActivity = getActivity();
        // When the fragment has no activity or is not added, the task is dropped, not queued.
        if (fragmentActivity != null && isAdded()) {
            fragmentActivity.runOnUiThread(task);
        }
    }

    protected void setPopMode(@NonNull BackStackMode popMode) {
        this.popMode = popMode;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable.set(dismissable);
    }

    /**
     * Requires all four views to be non-null.
     */
    protected void hideResultViews() {
        progressView.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * The key and listener are used on attach and detach, so they must be set before the fragment
     * is added for both calls to happen.
     */
    public void setListener2(@Nullable String key, ItemListener listener) {
        this.sessionKey = key;
        this.listener = listener;
    }

    protected void showScanningViews() {
        if (actionButton != null) {
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.GONE);
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (resultsView != null) {
            resultsView.setVisibility(View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires progressView; the other views are optional. With zero results the empty view shows
     * and the button hides; otherwise the results view and the button show. The button is enabled
     * in both cases, undoing showScanningViews.
     */
    protected void updateResultViews() {
        progressView.setVisibility(View.GONE);

        if (getResultCount() == 0) {
            if (resultsView != null) {
                resultsView.setVisibility(View.GONE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
        } else {
            if (resultsView != null) {
                resultsView.setVisibility(View.VISIBLE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }
        }

        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
    }

    /**
     * The results the list shows; by default every row of the adapter.
     */
    protected int getResultCount() {
        // Requires the adapter to be set.
        return adapter.getItemCount();
    }

    protected void showInfoCompletion(@NonNull ActionItem item) {
        Bundle bundle = new Bundle();
        // ActionItem's fields in constructor order are those of AllowAccessFragmentData: back
        // title, icon, header comment, panel shown, panel message, action button title.
        bundle.putInt("ViewIconExtra", item.iconRes);
        bundle.putString("ViewTitleExtra", item.tag);
        bundle.putString("ViewLargeTitleExtra", item.title);
        bundle.putBoolean("ViewTitlePanel", item.enabled);
        bundle.putString("TitlePanelMsgExtra", item.subtitle);
        bundle.putString("ButtonTitleExtra", item.action);
        // This is app.ui.CompletionFragment, not the imported CompletionFragment used in
        // showMessageCompletion.
        app.ui.CompletionFragment completionFragment = new app.ui.CompletionFragment();
        completionFragment.setArguments(bundle);
        completionFragment.setMaxAd(null);
        // Added on top of this fragment through showCompletionFragment, not in its place.
        showCompletionFragment(completionFragment);
    }

    protected void showMessageCompletion(@NonNull CompletionFragmentData data) {
        Bundle bundle = new Bundle();
        bundle.putInt("ViewIconExtra", data.icon);
        bundle.putString("ViewTitleExtra", data.title);
        bundle.putString("ViewLargeTitleExtra", data.largeTitle);
        bundle.putString("ViewMessageExtra", data.message);
        bundle.putString("ViewCommentExtra", data.comment);
        bundle.putBoolean("ViewObserveExtra", data.observeScreenshot);
        CompletionFragment completionFragment = new CompletionFragment();
        completionFragment.setArguments(bundle);
        completionFragment.setMaxAd(null);
        // The ad placement comes from the subclass's createCompletionData.
        completionFragment.setPlacement(this.createCompletionData());
        this.showCompletionFragment(completionFragment);
    }

    protected void showNotificationCompletion(@NonNull CompletionArgs args) {
        Bundle bundle = new Bundle();
        bundle.putString("clean_description", args.cleanDescription);
        bundle.putString("finish_description", args.finishDescription);
        bundle.putInt("type_of_counter", args.counterType);
        bundle.putLong("enumerated_value", args.enumeratedValue);
        bundle.putString("animation_asset_name", args.animationAsset);
        bundle.putSerializable("interstitioal_id", args.interstitialId);
        bundle.putSerializable("native_id", args.nativeId);
        bundle.putParcelable("completion_data_extras", args.completionData);
        bundle.putBoolean("can_show_enumerated", args.canShowEnumerated);
        bundle.putInt("end_anim_icon", args.endAnimIcon);
        bundle.putString("tool_name", args.toolName);
        IntermediateCompletionFragment completionFragment = new IntermediateCompletionFragment();
        completionFragment.setArguments(bundle);
        // Any exception from show is caught and ignored, and the completion is then not shown.
        try {
            completionFragment.show(this.getParentFragmentManager(), "NotificationCleanerCompletionFragmentView");
        } catch (Exception e) {
        }
    }

    protected void showDialog(@NonNull ConfirmDialogData data) {
        Bundle bundle = new Bundle();
        bundle.putString("ViewContentMsgExtra", data.message);
        bundle.putString("ViewBtnOkTitleExtra", data.okButtonTitle);
        bundle.putString("ViewBtnCancelTitleExtra", data.cancelButtonTitle);
        bundle.putInt("ViewMessageTypeExtra", data.messageType);
        OopsExitModal oopsExitModal = new OopsExitModal();
        oopsExitModal.setArguments(bundle);
        // The modal goes through the same add path and back-stack name as the completion screens.
        this.showCompletionFragment(oopsExitModal);
    }

    protected void startCleaning() {
        if (cleanTask == null) {
            throw new IllegalArgumentException("Cleaning executor is not defined in this scope");
        }
        // worker is cleared only when the runnable ends or in onDestroy, so a second call during a
        // run throws.
        if (cleanTask.worker != null) {
            throw new IllegalArgumentException("Cleaning is already running");
        }

        final Thread worker = new Thread(cleanRunnable);
        // Stored before start so that the running check above already sees it.
        cleanTask.worker = worker;
        if (!worker.isInterrupted()) {
            worker.start();
        }
    }

    protected void startScanning() throws IllegalArgumentException {
        if (scanTask == null) {
            throw new IllegalArgumentException("Scanning executor is not defined in this scope");
        }
        if (scanTask.worker != null) {
            throw new IllegalArgumentException("Scanning is already running");
        }

        final Thread worker = new Thread(scanRunnable);
        scanTask.worker = worker;

        if (!worker.isInterrupted()) {
            worker.start();
        }
    }

    /**
     * The hosting activity, captured in {@link #onCreate(Bundle)}
     *
     * @return The context, required to work with system or get resources; null after destroy
     */
    @Override
    public final Context getContext() {
        // Returns the activity captured in onCreate, so it is null before onCreate as well as
        // after onDestroy, even while the fragment is attached.
        return activity;
    }



    /**
     * Does nothing once onDestroy has cleared the activity, so a clean that finishes after destroy
     * records no time; apply writes asynchronously.
     */
    private void saveLastCleaningTime(long lastCleaningTime) {
        final String lastCleaningTimeKey = getLastCleaningTimeKey();
        final Activity host = activity;
        if (host == null) {
            return;
        }
        final SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(host.getBaseContext());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(lastCleaningTimeKey);
        editor.putLong(lastCleaningTimeKey, lastCleaningTime);
        editor.apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            // Notifies the listener with the session key as soon as the fragment attaches.
            listener.onItemSelected(sessionKey);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the worker can reach the activity through getContext and the
        // broadcast code.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        // For a live worker the task is marked cancelled first, so every later check skips its
        // steps, and then interrupted to wake it from a lock or UI wait. The cancel flag is never
        // reset, so a cancelled task object cannot run its steps again.
        if (scanTask != null) {
            final Thread worker = scanTask.worker;
            if (worker != null && !worker.isInterrupted()) {
                scanTask.cancel();
                worker.interrupt();
            }

            // Cleared here as well as in the runnable's finally, so the running check passes after
            // destroy.
            scanTask.worker = null;
        }

        if (cleanTask != null) {
            final Thread worker = cleanTask.worker;
            if (worker != null && !worker.isInterrupted()) {
                cleanTask.cancel();
                worker.interrupt();
            }

            cleanTask.worker = null;
        }

        // Cleared so worker steps that run after destroy skip saving and broadcasting.
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // Reports whether a clean completed while this fragment was alive.
            listener.onItemToggled(sessionKey, cleaned.get());
        }
    }

    private void showCompletionFragment(BaseNavFragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.primary_fragment_view, fragment);
            // Added over the current fragment, so popping this entry returns to it.
            fragmentTransaction.addToBackStack("NotificationCleanerCompletionFragmentView");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            AppLogger.getInstance().log(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
        }

    }

    /**
     * For example, a subclass named JunkFragment uses "JunkFragment_fragmentLastCleaningTime", so
     * each subclass keeps its own time; Locale.US keeps the format independent of the device
     * locale.
     */
    private String getLastCleaningTimeKey() {
        String tag = this.getClass().getSimpleName();
        return String.format(Locale.US, "%s_%s", tag, "fragmentLastCleaningTime");
    }



    @Nullable
    protected InfoFactory getNotificationFactory() {
        // The default of null turns off the reminder broadcast after cleaning.
        return null;
    }

    /**
     * Dismissable status for container
     */
    public boolean isDismissable() {
        return dismissable.get();
    }

    protected boolean shouldStartImmediately() {
        // When false, a start-immediate request only records the current time as the last cleaning
        // time.
        return true;
    }

    protected abstract AdPlacement createCompletionData();

    protected abstract boolean isCleaningNeeded();

    protected abstract void runCleaningFlow();

    protected abstract void onRuntimeMode(@Nullable String mode);


    public boolean isCleaning() {
        return this.cleaning.get();
    }

    protected void handleRuntimeMode() {


        // A null RUNTIME_MODE value is ignored; MODE_START_IMMEDIATE starts the cleaning flow or
        // only stamps the time, depending on shouldStartImmediately; any other value goes to
        // onRuntimeMode.
        if (this.getArguments() != null && this.getArguments().containsKey("RUNTIME_MODE")) {
            String mode = this.getArguments().getString("RUNTIME_MODE");
            if (mode == null) {
                return;
            }

            if (mode.equals("MODE_START_IMMEDIATE")) {
                if (this.shouldStartImmediately()) {
                    this.runCleaningFlow();
                } else {
                    this.saveLastCleaningTime(System.currentTimeMillis());
                }
            } else {
                this.onRuntimeMode(mode);
            }
        }

    }
}
