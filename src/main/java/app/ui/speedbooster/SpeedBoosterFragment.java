/*
 * Lists apps that can be stopped, lets the user pick some, kills their processes and reports the
 * picked size. onCreateView binds its own views and the base class's list, button and state views,
 * then starts the scan task. The scan fills the adapter, whose callbacks update the counters and
 * the running byte total in clearedBytes. A click, or RESULT_OK from the activity-scoped
 * CounterViewModel, calls runCleaningFlow, whose task kills the selected apps and then opens the
 * completion screen with that total. Timestamps in a private preferences file hide recently
 * cleaned apps from the next scan.
 */
package app.ui.speedbooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.revenue.AdPlacement;
import elements.LinearElementAdapter;
import elements.ElementListener;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import com.beltarix.pro.utils.HumanReadableSize;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedBoosterFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {
    private CounterViewModel viewModel;
    private View rootView;
    private AtomicLong clearedBytes = new AtomicLong(0);

    private TextView sizeText;
    private TextView unitText;
    private TextView clearedCountText;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speed_booster, container, false);
        // The screen stays non-dismissable until cleaning finishes or the view model cancels;
        // navigateBack relies on this to ask for confirmation.
        setDismissable(false);

        rootView.findViewById(R.id.close_view).setOnClickListener(this::onCloseClicked);

        sizeText = rootView.findViewById(R.id.text_value);
        unitText = rootView.findViewById(R.id.text_unit);

        clearedCountText = rootView.findViewById(R.id.text_cleared_apps);
        clearedCountText.setText(AppHelper.formatFileSize(0).toString());

        adapter = new LinearElementAdapter(this, 0);
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        resultsView = rootView.findViewById(R.id.results_group);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressView = rootView.findViewById(R.id.progress_view);

        actionButton = rootView.findViewById(R.id.clean_button);
        actionButton.setOnClickListener(this::onCleanClicked);
        actionButton.setText(getString(R.string.clean_apps, 0));

        // The view model is scoped to the activity, so the result code is shared with whatever
        // dialog or screen posts it there.
        ViewModelProvider vmProvider = new ViewModelProvider(requireActivity());
        viewModel = vmProvider.get(CounterViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(), this::onResultChanged);

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(),"Speed booster Cleaner page opened", null, false);
        // The scan starts immediately, so the adapter and views above must already be set up
        // before this call.
        initScanTask();
        handleRuntimeMode();
        return rootView;
    }

    /**
     * Reads the millisecond time an app was last cleaned from the same preferences file that
     * saveClearedTime writes; a missing key yields 0, so a never-cleaned app always passes the
     * scan's five-minute check.
     */
    private long getLastClearedTime(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("space.cleaner.speed_booster.cleared_elements", Context.MODE_PRIVATE);
        return preferences.getLong(key, 0L);
    }

    private void onCloseClicked(View v) {
        navigateBack();
    }

    @Override
    public void navigateBack() {
        // While cleaning, back navigation is ignored entirely. With results on screen (empty view
        // hidden) and the screen not yet dismissable, a confirmation dialog is shown instead of
        // leaving.
        if(!isCleaning()) {
            if (!isDismissable() && emptyView.getVisibility() == View.GONE) {
                ConfirmDialogData cd = new ConfirmDialogData(
                        getString(R.string.cleaner_exit_dialog_title),
                        getString(R.string.cleaner_exit_dialog_message),
                        getString(R.string.permission_exit_action_title),
                        2);

                showDialog(cd);
            } else {
                super.navigateBack();
            }
        }
    }

    private void onCleanClicked(View v) {
        runCleaningFlow();
    }

    private void onResultChanged(Integer resultCode) {
        if (resultCode != null) {
            // RESULT_OK starts cleaning only when the clean button is enabled; RESULT_CANCELED
            // sets dismissable first, so navigateBack leaves without showing the dialog again.
            if (resultCode == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (resultCode == ResultCode.RESULT_CANCELED.ordinal()) {
                setDismissable(true);
                navigateBack();
            }
        }
    }

    /**
     * Ad placement for this screen, also passed into the completion args.
     */
    protected AdPlacement getScreenType() {
        return AdPlacement.SPEED_BOOSTER;
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.SPEED_BOOSTER_NATIVE;
    }

    @Override
    protected void onRuntimeMode(String stat) {
    }

    @Override
    public void onElementAdded(OptimizableElement el) {
        // View updates go through runOnUi because elements are added from inside the scan task's
        // doWork.
        runOnUi(() -> showSelectedCount());
    }

    @Override
    public void onElementChecked(OptimizableElement el, boolean isChecked) {
        runOnUi(() -> {
            addClearedBytes(isChecked, el);
        });
    }

    @Override
    public void onElementUpdated(OptimizableElement el) {
        //not used
    }

    @Override
    public void onElementRemoved(OptimizableElement el) {
        runOnUi(() -> showRemainingCount());
    }

    private void showSelectedCount() {
        // Shows the adapter's selected count, the same figure that showRemainingCount shows after
        // a removal.
        clearedCountText.setText(String.format(Locale.US, "%d", adapter.getSelectedCount()));
    }

    private void showRemainingCount() {
        clearedCountText.setText(String.format(Locale.US, "%d", adapter.getSelectedCount()));
    }

    /**
     * Keeps a running byte total of the checked elements: checking 10 MB and then 5 MB gives 15
     * MB, and unchecking the first leaves 5 MB. The total is shown as a two-decimal number plus
     * the unit from formatFileSize, and the button label gets the selected count.
     */
    private void addClearedBytes(boolean isChecked, OptimizableElement el) {
        long current = clearedBytes.get();
        clearedBytes.set(current + (isChecked ? el.totalBytes : -el.totalBytes));

        HumanReadableSize size = AppHelper.formatFileSize(clearedBytes.get());
        sizeText.setText(String.format(Locale.US, "%.2f", size.size));
        unitText.setText(size.measure);

        actionButton.setText(getString(R.string.clean_apps, adapter.getSelectedCount()));
    }


    @Override
    public void onDestroyView() {
        // Teardown happens before super: click and view-model listeners are removed, the adapter
        // is cleared and view references are dropped, so the fragment holds no views past its
        // view's lifetime.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        recyclerView = null;
        resultsView = null;
        emptyView = null;
        if (adapter != null) {
            adapter.clear();
        }
        if (viewModel != null) {
            viewModel.getResultCode().removeObservers(getViewLifecycleOwner());
            viewModel = null;
        }

        rootView = null;
        super.onDestroyView();
    }


    protected void initScanTask() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // The time is captured once, so every app is compared with the same moment.
                long now = System.currentTimeMillis();
                List<OptimizableElement> apps = AppHelper.getOptimizableApps(getContext());
                // Reset together with the adapter, so a rescan starts from an empty list and zero
                // bytes.
                clearedBytes.set(0);
                adapter.clear();
                for(OptimizableElement el: apps) {
                    // skip apps cleared within the last 5 minutes
                    if (getLastClearedTime(getContext().getApplicationContext(), el.key) + 300000L < now) {
                        adapter.addElement(el);
                    }
                    // Checked after each app, so cancelling stops the loop early while keeping
                    // what was added so far.
                    if(isCancelled()) {
                        break;
                    }
                }
            }
        };
        startScanning();
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void runCleaningFlow() {
        FeatureTracker.markUsed(getContext(), FeatureTracker.FeatureType.SPEED_BOOSTER);
        HashMap<String, String> attr = new HashMap<>();
        attr.put("Speed_Boost_Clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(),"Clean_Group", attr, false);
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // A single timestamp for the whole run, saved for each app that has no process-id
                // tag.
                long start = System.currentTimeMillis();
                ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                for(OptimizableElement el: adapter.getSelectedElements()){
                    // Each selected element's key is passed to killBackgroundProcesses as the
                    // package name.
                    am.killBackgroundProcesses(el.key);

                    // A non-zero Integer tag is treated as a process id: that process gets SIGKILL
                    // and killProcess, then its package is asked to stop again. Only apps without
                    // such a tag get a cleared time, so only they are hidden from scans for five
                    // minutes.
                    if(el.tag instanceof Integer && ((Integer)el.tag) != 0) {
                        Process.sendSignal((Integer) el.tag, Process.SIGNAL_KILL);
                        Process.killProcess((Integer) el.tag);
                        am.killBackgroundProcesses(el.key);
                    } else {
                        saveClearedTime(getContext().getApplicationContext(), el.key, start);
                    }
                }
            }

            @Override
            public void onFinish() {
                // The screen becomes dismissable again, so back leaves without the confirmation
                // dialog; the completion args carry clearedBytes, the total of the checked sizes.
                setDismissable(true);
                showNotificationCompletion(new CompletionArgs(
                        "",
                        "",
                        1,
                        "speed_boost.json",
                        clearedBytes.get(),
                        true,
                        getScreenType(),
                        createCompletionData(),
                        R.drawable.boost_completion_screen_picture,
                        new CompletionFragmentData(R.drawable.boost_completion_screen_picture,
                                getString(R.string.completion_title_boost),
                                getString(R.string.completion_actions_boost)),
                        "speed_booster"));
            }
        };
        startCleaning();
    }

    /**
     * Overwrites the app's cleared time in the file that getLastClearedTime reads; apply writes it
     * asynchronously.
     */
    private void saveClearedTime(Context context, String key, long now) {
        SharedPreferences preferences = context.getSharedPreferences("space.cleaner.speed_booster.cleared_elements", Context.MODE_PRIVATE);
        preferences.edit()
                .remove(key)
                .putLong(key, now)
                .apply();
    }
}
