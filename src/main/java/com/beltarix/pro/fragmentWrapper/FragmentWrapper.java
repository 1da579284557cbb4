/*
 * Base fragment for a scan-then-clean screen: a subclass supplies its work through two
 * FragmentExecutor fields, and this class runs each on a new thread, switching views between
 * loading, list, empty and completion states on the UI thread. Both worker threads take the same
 * two one-permit semaphores, so a scan and a clean never overlap, and onDestroy waits on one of
 * them before dropping the activity and ad banner. A finished clean saves a per-class timestamp in
 * default shared preferences, may show an interstitial and may send a reminder broadcast.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.admob.ADLoader;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allowAccess.AllowAccessFragment;
import com.beltarix.pro.allowAccess.AllowAccessFragmentData;
import com.beltarix.pro.logger.Event;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import notifications.InfoFactory;
import notifications.NotificationInfo;

import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FragmentWrapper<T extends RecyclerView.Adapter> extends Fragment {

    /**
     * Used both as the back-stack name for screens added over this fragment and as the tag of the
     * intermediate completion fragment.
     */
    public static final String COMPLETION_FRAGMENT_TAG = "NotificationCleanerCompletionFragmentView";

    private static final String LAST_CLEANING_TIME_KEY = "fragmentLastCleaningTime";

    /**
     * Minimum time in milliseconds the loading layout stays visible during a scan, counted from
     * when the permits are taken.
     */
    private static final long SCANNING_TIMEOUT = 1500L;
    private static final long CLEANING_TIMEOUT = 1500L;

    /**
     * Argument key read by onLoaded; the value MODE_START_IMMEDIATE starts a clean at once, and
     * any other non-null value goes to onRuntimeModeSet.
     */
    public static final String RUNTIME_MODE = "RUNTIME_MODE";
    public static final String MODE_START_IMMEDIATE = "MODE_START_IMMEDIATE";

    /**
     * Chosen by popBack; POP_MAIN by default, so leaving clears the whole back stack unless a
     * subclass calls setBackAction.
     */
    protected BackAction backAction = BackAction.POP_MAIN;

    /**
     * Kept separately from getActivity so getContext keeps working from worker threads; set in
     * onCreate and cleared in onDestroy while the interrupting permit is held.
     */
    private Activity activity;

    private String fragmentTag;
    private IFragmentWrapperListener lifecycleListener;

    /**
     * Held by a scan or clean thread for its whole run; onDestroy takes it too, so destruction
     * waits until a running worker leaves its critical section.
     */
    private final Semaphore interruptingSemaphore = new Semaphore(1);
    /**
     * Taken by both the scanning and the cleaning runnable, which keeps a scan and a clean from
     * running at the same time.
     */
    private final Semaphore scanningSemaphore = new Semaphore(1);

    /**
     * Set only after a clean that was not interrupted, and passed to the lifecycle listener on
     * detach.
     */
    private final AtomicBoolean isCleaningComplete = new AtomicBoolean(false);

    /**
     * Only stored and read here through setCanLeave and isCanLeave.
     */
    private final AtomicBoolean canLeave = new AtomicBoolean(false);
    /**
     * True from the start of the cleaning runnable until its finally block, including time spent
     * waiting for the permits.
     */
    private final AtomicBoolean cleaningInProcess = new AtomicBoolean(false);

    protected ADLoader completionAD;

    protected T elementsAdapter;

    protected Button cleanButton;

    protected View elementsView;
    protected View elementsEmptyView;
    protected View loadingView;

    protected RecyclerView elementsList;

    /**
     * Must be assigned by the subclass before startScanning or startCleaning; its executionThread
     * field marks whether a run is active.
     */
    protected FragmentExecutor scanningExecutor;
    protected FragmentExecutor cleaningExecutor;

    public static void openFragment(FragmentManager fragmentManager, Fragment newFragment) {
        openFragment(fragmentManager, null, newFragment, null);
    }

    public static void openFragment(FragmentManager fragmentManager, Event event, Fragment newFragment) {
        openFragment(fragmentManager, event, newFragment, null);
    }

    public static void openFragment(FragmentManager fragmentManager, Fragment newFragment, Bundle args) {
        openFragment(fragmentManager, null, newFragment, args);
    }

    /**
     * Does nothing if the fragment is already added; otherwise gives it arguments (an empty Bundle
     * when none are passed), replaces the menu frame with it and puts the change on the back
     * stack.
     */
    public static void openFragment(FragmentManager fragmentManager, Event event, Fragment newFragment, Bundle args) {
        if (newFragment.isAdded()) {
            return;
        }

        newFragment.setArguments(args == null ? new Bundle() : args);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.menuFrame, newFragment);
        fragmentTransaction.addToBackStack(newFragment.getTag());
        // Commits even after the activity state is saved, so the call cannot throw then, but the
        // transaction can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        if (event != null) {
            Logger.get().writeEvent(newFragment.getContext(), event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for getContext, which is final and returns this field instead of the framework's
        // context.
        this.activity = getActivity();

        // Both ad placements come from the subclass; the banner loaded here is later handed to
        // completion screens.
        completionAD = new ADLoader(getActivity(), adMobUnitID());
        completionAD.checkAndSetAdEnable();
        completionAD.loadBanner(adMobNativeUnitID());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (lifecycleListener != null) {
            lifecycleListener.onFragmentAttached(fragmentTag);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (lifecycleListener != null) {
            lifecycleListener.onFragmentDetached(fragmentTag, isCleaningComplete.get());
        }
    }

    /**
     * Interrupts any running worker first, telling its executor through onInterrupt, then blocks
     * on the interrupting permit so activity and banner are released only after the worker has
     * finished with them.
     */
    @Override
    public void onDestroy() {
        if (scanningExecutor != null) {
            Thread scanningThread = scanningExecutor.executionThread;
            if (scanningThread != null && !scanningThread.isInterrupted()) {
                scanningExecutor.onInterrupt();

                scanningThread.interrupt();
            }

            // Cleared so startScanning would accept a new run.
            scanningExecutor.executionThread = null;
        }

        if (cleaningExecutor != null) {
            Thread cleaningThread = cleaningExecutor.executionThread;
            if (cleaningThread != null && !cleaningThread.isInterrupted()) {
                cleaningExecutor.onInterrupt();

                cleaningThread.interrupt();
            }

            cleaningExecutor.executionThread = null;
        }

        try {
            interruptingSemaphore.acquire();

            activity = null;

            if (completionAD != null) {
                completionAD.cleanBanner();
            }

            super.onDestroy();
        } catch (InterruptedException ex) {
            Logger.get().writeLog(this, LogLevel.ERROR, ex);
        } finally {
            interruptingSemaphore.release();
        }
    }

    /**
     * Returns null before onCreate and after onDestroy, regardless of whether the fragment is
     * still attached.
     */
    @Override
    public final Context getContext() {
        return activity;
    }

    public abstract String getBoostTitle(Context context);

    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * The tag is stored only to be passed back to the listener in onAttach and onDetach, so this
     * should be called before the fragment is attached.
     */
    public void setLifecycleListener(String fragmentTag, IFragmentWrapperListener lifecycleListener) {
        this.fragmentTag = fragmentTag;
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * Reads the timestamp stored under this subclass's key, or 0 if no clean has been recorded
     * yet.
     */
    public long getLastCleaningTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getLong(getCleaningTimeKey(), 0L);
    }

    protected abstract void scan();
    protected abstract void clean();

    protected abstract AdPlacement adMobUnitID();

    protected abstract AdPlacement adMobNativeUnitID();

    protected abstract boolean canShowInterstitial();

    protected boolean isInterstitialAllowed() {
        return true;
    }

    protected boolean isCleanOnImmediateStartup() {
        return true;
    }

    /**
     * POP_BACK removes only the top back-stack entry; POP_MAIN pops every entry, since a null name
     * with the inclusive flag matches the whole stack.
     */
    public void popBack() {
        switch (backAction) {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;
            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /**
     * Returning null, as here, makes a finished clean skip the reminder broadcast.
     */
    protected InfoFactory getNotificationDataInterface() {
        return null;
    }

    /**
     * Silently drops the runnable when the fragment has no activity or is not added, so UI updates
     * posted from a worker after detach never run.
     */
    public final void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }

    protected abstract void onRuntimeModeSet(String runTimeMode);

    /**
     * For example, arguments holding MODE_START_IMMEDIATE call clean() when
     * isCleanOnImmediateStartup is true, otherwise only the current time is saved as the last
     * clean; a missing or null mode does nothing.
     */
    protected void onLoaded() {
        if ((getArguments() == null) || !getArguments().containsKey(RUNTIME_MODE)) {
            return;
        }

        String runTimeMode = getArguments().getString(RUNTIME_MODE);
        if (runTimeMode == null) {
            return;
        }

        if (runTimeMode.equals(MODE_START_IMMEDIATE)) {
            if (isCleanOnImmediateStartup()) {
                clean();
            } else {
                saveLastCleaningTime(System.currentTimeMillis());
            }
        } else {
            onRuntimeModeSet(runTimeMode);
        }
    }

    /**
     * Copies the data into argument extras and hands over the banner loaded in onCreate, so
     * completionAD must be non-null here.
     */
    protected void showCompletionFragment(CompletionFragmentData data) {
        Bundle args = new Bundle();
        args.putInt("ViewIconExtra", data.icon);
        args.putString("ViewTitleExtra", data.title);
        args.putString("ViewLargeTitleExtra", data.largeTitle);
        args.putString("ViewMessageExtra", data.message);
        args.putString("ViewCommentExtra", data.comment);

        args.putBoolean("ViewObserveExtra", data.observeScreenshot);

        CompletionFragment fragment = new CompletionFragment();
        fragment.setArguments(args);
        fragment.setADBanner(completionAD.getBanner());

        showCompletionFragment(fragment);
    }

    protected void showCompletionModal(CompletionModalData data) {
        Bundle args = new Bundle();
        args.putString("ViewTitleExtra", data.title);
        args.putDouble("ViewSizeExtra", data.size);
        args.putString("ViewMeasureExtra", data.measure);

        CompletionModal completionModal = new CompletionModal();
        completionModal.setArguments(args);
        completionModal.setADBanner(completionAD.getBanner());

        showCompletionFragment(completionModal);
    }

    protected void showOopsExitModal(OopsExitModalData data) {
        Bundle args = new Bundle();
        args.putString("ViewContentMsgExtra", data.message);
        args.putString("ViewBtnOkTitleExtra", data.okButtonTitle);
        args.putString("ViewBtnCancelTitleExtra", data.cancelButtonTitle);
        args.putInt("ViewMessageTypeExtra", data.messageType);

        OopsExitModal oopsModal = new OopsExitModal();
        oopsModal.setArguments(args);

        showCompletionFragment(oopsModal);
    }

    protected void showAllowAccessFragment(AllowAccessFragmentData data) {
        Bundle args = new Bundle();
        args.putInt("ViewIconExtra", data.headerIcon);
        args.putString("ViewTitleExtra", data.backMessageTitle);
        args.putString("ViewLargeTitleExtra", data.headerCommentMessage);
        args.putBoolean("ViewTitlePanel", data.isPresentPanel);
        args.putString("TitlePanelMsgExtra", data.panelMessage);
        args.putString("ButtonTitleExtra", data.actionButtonTitle);

        AllowAccessFragment completionAllowed = new AllowAccessFragment();
        completionAllowed.setArguments(args);
        // This screen gets no banner, unlike the other completion screens.
        completionAllowed.setADBanner(null);

        showCompletionFragment(completionAllowed);
    }

    /**
     * Unlike the other completion screens, this one is not added through the private
     * showCompletionFragment but shown with its own show method under the completion tag.
     */
    protected void showIntermediateFragment(IntermediateFragmentData data) {
        Bundle args = new Bundle();

        args.putString("clean_description", data.cleanDescription);
        args.putInt("type_of_counter", data.typeOfCounter);
        args.putLong("enumerated_value", data.enumeratedValue);
        args.putString("animation_asset_name", data.animationAssetName);

        args.putSerializable("interstitioal_id", data.interstitialID);
        args.putSerializable("native_id", data.nativeID);

        args.putParcelable("completion_data_extras", data.data);

        args.putBoolean("can_show_enumerated", data.canShowEnumerated);

        args.putInt("end_anim_icon", data.endAnimIcon);

        IntermediateCompletionFragment intermediateFragment = new IntermediateCompletionFragment();
        intermediateFragment.setArguments(args);

        intermediateFragment.show(getFragmentManager(), COMPLETION_FRAGMENT_TAG);
    }

    protected void setBackAction(BackAction backAction) {
        this.backAction = backAction;
    }

    /**
     * Every view is null-checked, so this is safe before the layout is inflated.
     */
    protected void setLoadingLayout() {
        if (cleanButton != null) {
            cleanButton.setEnabled(false);
            cleanButton.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (elementsView != null) {
            elementsView.setVisibility(View.GONE);
        }

        if (elementsEmptyView != null) {
            elementsEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs loadingView and elementsAdapter to be set, since both are used without a null check;
     * with zero items the empty view replaces the list and the clean button is hidden, but the
     * button is re-enabled in both cases.
     */
    protected void setWorkingLayout() {
        loadingView.setVisibility(View.GONE);

        if (elementsAdapter.getItemCount() == 0) {
            if (elementsView != null) {
                elementsView.setVisibility(View.GONE);
            }

            if (elementsEmptyView != null) {
                elementsEmptyView.setVisibility(View.VISIBLE);
            }

            if (cleanButton != null) {
                cleanButton.setVisibility(View.GONE);
            }
        } else {
            if (elementsView != null) {
                elementsView.setVisibility(View.VISIBLE);
            }

            if (elementsEmptyView != null) {
                elementsEmptyView.setVisibility(View.GONE);
            }

            if (cleanButton != null) {
                cleanButton.setVisibility(View.VISIBLE);
            }
        }

        if (cleanButton != null) {
            cleanButton.setEnabled(true);
        }
    }

    /**
     * Unlike the other layout methods, assumes all four views are non-null.
     */
    protected void setCompletionLayout() {
        loadingView.setVisibility(View.GONE);

        elementsView.setVisibility(View.GONE);
        elementsEmptyView.setVisibility(View.GONE);

        cleanButton.setVisibility(View.GONE);
    }

    /**
     * Throws if no scanning executor is set or a scan is still marked running; the thread is
     * recorded before it starts so a second call right away is rejected.
     */
    protected void startScanning() throws IllegalArgumentException {
        if (scanningExecutor == null) {
            throw new IllegalArgumentException("Scanning executor is not defined in this scope");
        }

        if (scanningExecutor.executionThread != null) {
            throw new IllegalArgumentException("Scanning is already running");
        }

        Thread scanningThread = new Thread(scanningRunnable);
        scanningExecutor.executionThread = scanningThread;
        if (!scanningThread.isInterrupted()) {
            scanningThread.start();
        }
    }

    /**
     * Same rules as startScanning, applied to the cleaning executor.
     */
    protected void startCleaning() {
        if (cleaningExecutor == null) {
            throw new IllegalArgumentException("Cleaning executor is not defined in this scope");
        }

        if (cleaningExecutor.executionThread != null) {
            throw new IllegalArgumentException("Cleaning is already running");
        }

        Thread cleaningThread = new Thread(cleaningRunnable);
        cleaningExecutor.executionThread = cleaningThread;
        if (!cleaningThread.isInterrupted()) {
            cleaningThread.start();
        }
    }

    /**
     * Runs off the UI thread: each step checks the executor's interrupt flag so onDestroy can stop
     * the sequence between steps, and UI work is posted through runOnUiThread.
     */
    private final Runnable scanningRunnable = new Runnable() {
        @Override
        public void run() {
            boolean interruptingAcquired = false;
            boolean scanningAcquired = false;
            try {
                interruptingSemaphore.acquire();
                interruptingAcquired = true;
                scanningSemaphore.acquire();
                scanningAcquired = true;

                long startTimeMillis = SystemClock.elapsedRealtime();

                if (!scanningExecutor.isInterrupted()) {
                    runOnUiThread(() -> {
                        setLoadingLayout();

                        scanningExecutor.onPreExecute();
                    });
                }

                if (!scanningExecutor.isInterrupted()) {
                    scanningExecutor.onExecute();
                }

                // Keep the loading screen visible for at least the scanning timeout
                if (!scanningExecutor.isInterrupted()) {
                    // For example, if onExecute took 400 ms the thread sleeps 1500 - 400 = 1100
                    // ms; if it took 1400 ms only 100 ms remain, which is not above 200, so there
                    // is no sleep.
                    long sleepTimeMillis = SCANNING_TIMEOUT - (SystemClock.elapsedRealtime() - startTimeMillis);
                    if (sleepTimeMillis > 200L) {
                        SystemClock.sleep(sleepTimeMillis);
                    }
                }

                if (!scanningExecutor.isInterrupted()) {
                    runOnUiThread(() -> {
                        scanningExecutor.onPostExecute();

                        // The adapter is told about new data before setWorkingLayout reads its
                        // item count to choose between list and empty views.
                        elementsAdapter.notifyDataSetChanged();

                        setWorkingLayout();

                        scanningExecutor.onExecutionFinished();
                    });
                }
            } catch (InterruptedException ex) {
                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            } finally {
                // Posted even after an interrupt, but runOnUiThread drops it if the fragment is no
                // longer added.
                runOnUiThread(() -> scanningExecutor.onFinal());

                scanningExecutor.executionThread = null;

                // The flags make sure only permits this thread actually took are released when
                // acquire is interrupted.
                if (scanningAcquired) {
                    scanningSemaphore.release();
                }
                if (interruptingAcquired) {
                    interruptingSemaphore.release();
                }
            }
        }
    };

    private final Runnable cleaningRunnable = new Runnable() {
        @Override
        public void run() {
            boolean interruptingAcquired = false;
            boolean scanningAcquired = false;
            try {
                // Set before waiting for the permits, so isCleaningInProcess reports true as soon
                // as the thread starts.
                cleaningInProcess.set(true);

                // The interstitial preload is posted before blocking on the semaphores, so it can
                // proceed while an earlier scan finishes.
                if (canShowInterstitial()) {
                    runOnUiThread(() -> completionAD.preloadInterstitial());
                }

                interruptingSemaphore.acquire();
                interruptingAcquired = true;
                scanningSemaphore.acquire();
                scanningAcquired = true;

                long startTimeMillis = SystemClock.elapsedRealtime();

                if (!cleaningExecutor.isInterrupted()) {
                    runOnUiThread(() -> {
                        setLoadingLayout();

                        cleaningExecutor.onPreExecute();
                    });
                }

                if (!cleaningExecutor.isInterrupted()) {
                    cleaningExecutor.onExecute();
                }

                // Keep the loading screen visible for at least the cleaning timeout
                if (!cleaningExecutor.isInterrupted()) {
                    // For example, a 1300 ms clean leaves 200 ms, which is above 100, so the
                    // thread sleeps 200 ms; a 1450 ms clean leaves 50 ms and does not sleep.
                    long sleepTimeMillis = CLEANING_TIMEOUT - (SystemClock.elapsedRealtime() - startTimeMillis);
                    if (sleepTimeMillis > 100L) {
                        SystemClock.sleep(sleepTimeMillis);
                    }
                }

                if (!cleaningExecutor.isInterrupted()) {
                    if (canShowInterstitial()) {
                        // The completion layout is applied from the ad callback, whatever its
                        // result, so the UI update waits for the interstitial step.
                        completionAD.showInterstitial(isInterstitialAllowed(), isShown -> {
                            runOnUiThread(() -> {
                                cleaningExecutor.onPostExecute();

                                elementsAdapter.notifyDataSetChanged();

                                setCompletionLayout();

                                cleaningExecutor.onExecutionFinished();
                            });
                        });
                    } else {
                        runOnUiThread(() -> {
                            cleaningExecutor.onPostExecute();

                            elementsAdapter.notifyDataSetChanged();

                            setCompletionLayout();

                            cleaningExecutor.onExecutionFinished();
                        });
                    }
                }

                // Runs right after the UI update is scheduled, without waiting for the
                // interstitial callback, so completion is recorded even if that callback comes
                // later.
                if (!cleaningExecutor.isInterrupted()) {
                    isCleaningComplete.set(true);

                    saveLastCleaningTime(System.currentTimeMillis());
                }

                if (!cleaningExecutor.isInterrupted()) {
                    InfoFactory notificationDataInterface = getNotificationDataInterface();
                    if (notificationDataInterface != null) {
                        NotificationInfo notificationData = notificationDataInterface.create(getContext());
                        if (notificationData != null) {
                            Intent intent = new Intent("space.cleaner.NOTIFICATION_REMINDER_LISTENER");
                            intent.putExtra("NOTIFICATION_REMINDER_LISTENER_TYPE_KEY", notificationData.type.getActionType());

                            // Uses the cached activity field, which stays set until onDestroy gets
                            // the interrupting permit this thread still holds.
                            activity.getBaseContext().sendBroadcast(intent);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            } finally {
                // Runs in every case, releasing only the permits this thread acquired.
                cleaningExecutor.executionThread = null;

                if (scanningAcquired) {
                    scanningSemaphore.release();
                }
                if (interruptingAcquired) {
                    interruptingSemaphore.release();
                }

                cleaningInProcess.set(false);
            }
        }
    };

    /**
     * Adds rather than replaces, so this fragment stays underneath the completion screen; a
     * missing fragment manager is only logged.
     */
    private void showCompletionFragment(FragmentWrapperCompletion completionFragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.menuFrame, completionFragment);
            fragmentTransaction.addToBackStack(COMPLETION_FRAGMENT_TAG);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.get().writeLog(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
        }
    }

    /**
     * Keyed by the runtime class, so each subclass keeps its own time: a subclass named Foo uses
     * "Foo_fragmentLastCleaningTime".
     */
    private String getCleaningTimeKey() {
        return String.format(Locale.US, "%s_%s", getClass().getSimpleName(), LAST_CLEANING_TIME_KEY);
    }

    /**
     * Needs activity to be non-null; the write is applied asynchronously.
     */
    private void saveLastCleaningTime(long cleaningTimeMillis) {
        String key = getCleaningTimeKey();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.putLong(key, cleaningTimeMillis);

        editor.apply();
    }

    public boolean isCanLeave() {
        return canLeave.get();
    }

    public void setCanLeave(boolean canLeave) {
        this.canLeave.set(canLeave);
    }

    public boolean isCleaningInProcess() {
        return cleaningInProcess.get();
    }
}
