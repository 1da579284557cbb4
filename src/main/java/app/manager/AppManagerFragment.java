/*
 * Lists installed apps with their last-update date, lets the user sort and select them, and
 * uninstalls the selected ones one at a time through the system uninstall screen. loadPackages
 * fills the adapter on a background task and applies the checked sort when it finishes.
 * runCleaningFlow walks the selected elements on another background task. For each one it hands
 * the uninstall launch to runOnUi, then blocks on a semaphore until onActivityResult records the
 * outcome in shared atomic flags. When the run ends, onFinish uses those flags to choose which
 * event to send to the dialog's view model.
 */
package app.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.safedk.android.utils.Logger;

import app.threats.UninstallAnimModalDialog;
import app.threats.UninstallAnimModalDialogVM;

import elements.LinearElementAdapter;
import elements.ElementListener;

import app.tools2.ToolType;

import analytics.revenue.AdPlacement;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import app.viewmodel.ToolSelectionViewModel;

public class AppManagerFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {

    /**
     * Starts with zero permits, so the worker's acquire blocks until onActivityResult releases
     * one. Each launched uninstall needs exactly one release, or the worker stays blocked.
     */
    private final Semaphore resultSemaphore = new Semaphore(0);
    /**
     * Written by the worker before each launch; volatile makes the latest key visible to other
     * threads.
     */
    private volatile String pendingPackageName = "";
    private RadioGroup radioGroup;
    /**
     * deleteSucceeded is per package and is cleared once that package's bytes are counted.
     * deleteConfirmed is cleared at the start of each clean run and decides which dialog event
     * onFinish sends.
     */
    private final AtomicBoolean deleteSucceeded = new AtomicBoolean(false);
    /**
     * Both flags are written in onActivityResult and read by the worker loop and onFinish, which
     * is why they are atomics rather than plain booleans.
     */
    private final AtomicBoolean deleteConfirmed = new AtomicBoolean(false);
    private UninstallAnimModalDialogVM eventViewModel;
    /**
     * Created in the clean task's onStart and dismissed in onDestroyView. It is null before the
     * first run and after the view is destroyed.
     */
    private UninstallAnimModalDialog cleaningDialog = null;
    private ToolSelectionViewModel viewModel;

    /**
     * Handler for the view with id clean. It leaves the screen; removal is started by
     * onCleanButtonClicked instead.
     */
    private void onCleanClicked(View view) {
        navigateBack();
    }

    private void onSortChanged(RadioGroup group, int checkedId) {
        sortElements(checkedId);
    }

    private void onCleanButtonClicked(View view) {
        runCleaningFlow();
    }

    private void updateSummary() {
        // The label carries the number of selected elements, so three selected apps format the
        // remove-apps string with 3.
        actionButton.setText(getString(R.string.app_manager_remove_apps, adapter.getSelectedCount()));
    }

    /**
     * Arguments are reversed, so newer timestamps come first: 200 sorts before 100.
     */
    private static int compareByLastUsed(OptimizableElement lhs, OptimizableElement rhs) {
        return Long.compare(rhs.timestamp, lhs.timestamp);
    }

    /**
     * Reversed like compareByLastUsed, so larger apps come first.
     */
    private static int compareBySize(OptimizableElement lhs, OptimizableElement rhs) {
        return Long.compare(rhs.totalBytes, lhs.totalBytes);
    }

    /**
     * Ascending by title, ignoring case, so "alpha" and "Alpha" compare equal.
     */
    private static int compareByName(OptimizableElement lhs, OptimizableElement rhs) {
        return lhs.title.compareToIgnoreCase(rhs.title);
    }

    /**
     * Sorts the adapter's list in place by the checked radio id. An id matching no case, including
     * -1 when nothing is checked, keeps the current order but still refreshes the list.
     */
    private void sortElements(int order) {
        switch (order) {
            case R.id.checkbox_sortByLastUsed:
                Collections.sort(adapter.getElements(), (lhs, rhs) -> compareByLastUsed(lhs, rhs));
                break;
            case R.id.checkbox_sortBySize:
                Collections.sort(adapter.getElements(), (lhs, rhs) -> compareBySize(lhs, rhs));
                break;
            case R.id.checkbox_sortByName:
                Collections.sort(adapter.getElements(), (lhs, rhs) -> compareByName(lhs, rhs));
                break;
        }
        // A full refresh is needed because sorting reorders the list without per-item
        // notifications.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(OptimizableElement element, boolean selected) {
        // The button label is updated through runOnUi, whatever thread reports the change.
        runOnUi(() -> updateSummary());
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
    }

    @Override
    public void onElementUpdated(OptimizableElement element) {
    }

    /**
     * Completes the handshake with the worker loop for request code 1000, the code launchUninstall
     * uses. Every other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000) {
            logging.AppLogger.tag("QWERTY").log("code = APP+DELETING, 1");
            // If the fragment is no longer added, the permit is still released so the worker does
            // not stay blocked, but the flags are left as they were.
            if(!isAdded()) {
                resultSemaphore.release();
                return;
            }
            logging.AppLogger.tag("QWERTY").log("code = APP+DELETING, 2");
            // RESULT_OK marks this package as removed and the run as confirmed. Any other result,
            // such as the user backing out, only clears the per-package flag.
            if (resultCode == Activity.RESULT_OK) {
                logging.AppLogger.tag("QWERTY").log("code = APP+DELETING, 2 true");
                deleteConfirmed.set(true);
                deleteSucceeded.set(true);
            } else {
                logging.AppLogger.tag("QWERTY").log("code = APP+DELETING, 2 false");
                deleteSucceeded.set(false);
            }
            // The release comes after the flags are set, so once acquire returns the worker reads
            // this package's outcome.
            resultSemaphore.release();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View host = inflater.inflate(R.layout.fragment_app_manager, container, false);
        host.findViewById(R.id.clean).setOnClickListener(view -> onCleanClicked(view));
        radioGroup = host.findViewById(R.id.sortLayout);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onSortChanged(group, checkedId));

        adapter = new LinearElementAdapter(this);
        recyclerView = host.findViewById(R.id.recyclerView);
        final DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.divider));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        resultsView = host.findViewById(R.id.resultsLayout);
        emptyView = host.findViewById(R.id.emptyTextView);
        progressView = host.findViewById(R.id.progressLayout);

        actionButton = host.findViewById(R.id.cleanButton);
        actionButton.setOnClickListener(view -> onCleanButtonClicked(view));
        actionButton.setText(getString(R.string.app_manager_remove_apps, 0));

        AnalyticsTracker.INSTANCE.trackEvent(
                Application.getAppContext(),
                "App Manager Screen Opened",
                null,
                false);

        // The scan starts only after the adapter and radioGroup exist, because the scan task fills
        // the adapter and its onFinish reads radioGroup.
        loadPackages();
        handleRuntimeMode();

        // This view model is scoped to the activity. The app-manager tool is marked disabled when
        // this view is created.
        viewModel = new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        viewModel.setToolEnabled(ToolType.APP_MANAGER, false);

        // Activity-scoped view model through which onFinish sends the confirm or dismiss event to
        // the dialog.
        eventViewModel = new ViewModelProvider(requireActivity()).get(UninstallAnimModalDialogVM.class);

        return host;
    }

    @Override
    public void onDestroyView() {
        if (cleaningDialog != null) {
            // dismissAllowingStateLoss lets the dismissal go through even after state has been
            // saved. The field is then cleared so a destroyed view's dialog is not reused.
            cleaningDialog.dismissAllowingStateLoss();
        }
        cleaningDialog = null;
        super.onDestroyView();
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.APP_MANAGER_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void runCleaningFlow() {
        // Running total of the sizes of uninstalled packages in this run. For example, removing a
        // 10 MB app and a 5 MB app gives 15 MB.
        final AtomicLong freedBytes = new AtomicLong(0);
        // Reset at the start of each run, so onFinish sends ConfirmIntent only if some uninstall
        // in this run returned RESULT_OK.
        deleteConfirmed.set(false);

        // ---- ANALYTICS: App Manager "Clean" clicked
        Map<String, Object> event = new HashMap<>();
        event.put("App_Manager_Clean", "Clicked");

        AnalyticsTracker.INSTANCE.trackEvent(
                Application.getAppContext(),
                "Clean_Group",
                event,
                false
        );

        cleanTask = new BackgroundTask() {

            @Override
            protected void onStart() {
                // A new animation dialog is made for each run and kept in the field so
                // onDestroyView can dismiss it.
                cleaningDialog = new UninstallAnimModalDialog();
                cleaningDialog.show(getChildFragmentManager(), "CLEANING_ANIMATION_DIALOG");
            }

            @Override
            public void doWork() {
                // Elements are processed one after another: each package's uninstall screen must
                // report back before the next one is launched.
                for (OptimizableElement element : adapter.getSelectedElements()) {
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        // Set to true before every launch; onAbort sets it back to false.
                        FeatureTracker.setUninstalling(getContext(), true);

                        final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        // The URI comes from element.key, so com.example.app gives
                        // package:com.example.app. Locale.US keeps the formatting independent of
                        // the device locale.
                        intent.setData(Uri.parse(String.format(Locale.US, "package:%s", element.key)));
                        // Asks the uninstaller to return a result code, which onActivityResult
                        // needs in order to set the flags.
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        pendingPackageName = element.key;
                        // The launch is handed to runOnUi while this thread goes on to block on
                        // the semaphore.
                        runOnUi(() -> launchUninstall(intent));
                        // Wait until onActivityResult reports the outcome of the uninstall dialog
                        resultSemaphore.acquire();
                        // Only a confirmed uninstall adds the element's bytes and removes it from
                        // the list. The flag is cleared at once so the next package starts from
                        // false.
                        if (deleteSucceeded.get()) {
                            freedBytes.set(freedBytes.get() + element.totalBytes);
                            deleteSucceeded.set(false);
                            adapter.removeElement(element);
                        }
                    } catch (InterruptedException e) {
                        AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
                        // acquire clears the interrupt status when it throws, so the status is set
                        // again before the loop stops; no further uninstalls are launched.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            private void launchUninstall(Intent intent) {
                // Request code 1000 must match the check in onActivityResult; otherwise the
                // semaphore is never released for this package.
                startActivityForResultLogged(AppManagerFragment.this, intent, 1000);
            }

            @Override
            public void onComplete() {
                updateResultViews();
            }

            @Override
            protected void onAbort() {
                FeatureTracker.setUninstalling(getContext(), false);
            }

            @Override
            public void onFinish() {
                // Events are sent only while the fragment is attached: ConfirmIntent if any
                // uninstall in this run returned RESULT_OK, otherwise DismissIntent.
                if (isAdded()) {
                    if (deleteConfirmed.get()) {
                        if (eventViewModel != null) {
                            eventViewModel.getEvents().offer(UninstallAnimModalDialogVM.DialogIntent.ConfirmIntent.INSTANCE);
                        }
                    } else {
                        if (eventViewModel != null) {
                            eventViewModel.getEvents().offer(UninstallAnimModalDialogVM.DialogIntent.DismissIntent.INSTANCE);
                        }
                    }
                }
            }
        };

        startCleaning();
    }

    /**
     * Logs the call, then forwards to the fragment's startActivityForResult. A null intent is
     * dropped after the log line.
     */
    private static void startActivityForResultLogged(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onRuntimeMode(final String runtimeMode) {
    }

    /**
     * Rebuilds the list of installed apps on a background task. Each app gets its last-update date
     * as its subtitle and starts unselected.
     */
    protected void loadPackages() {
        scanTask = new BackgroundTask() {

            @Override
            public void doWork() {
                final PackageManager manager = getContext().getPackageManager();
                for (OptimizableElement element : AppHelper.getInstalledAppElements(getContext(), true, null)) {
                    try {
                        // A new formatter is made for each element. It renders lastUpdateTime, a
                        // millisecond timestamp, as two-digit day, two-digit month and four-digit
                        // year, separated by dots.
                        final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                        final PackageInfo info = manager.getPackageInfo(element.key, 0);
                        element.subtitle = formatter.format(info.lastUpdateTime);
                        element.selected = false;
                        adapter.addElement(element);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be looked up by its key is logged and skipped, so
                        // it never reaches the adapter.
                        AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
                    }
                    // Cancellation is checked after each element, so the element being handled is
                    // still added.
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            @Override
            public void onStart() {
                // Clearing at the start means running loadPackages again replaces the list instead
                // of adding duplicates.
                adapter.clear();
            }

            @Override
            public void onFinish() {
                // Applies the checked sort once all elements are in. With nothing checked, the
                // list keeps scan order.
                sortElements(radioGroup.getCheckedRadioButtonId());
            }
        };

        startScanning();
    }
}
