package app.cleanup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import analytics.revenue.AdPlacement;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.tools2.ToolType;
import app.viewmodel.ToolSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Presents grouped WhatsApp scans and cleanup actions through the shared fragment shell.
 */
public class WhatsAppCleanerFragment extends CleaningFragment<GroupAdapter> {
    /**
     * One listener is shared by all seven groups, so any group's start shows progress and any
     * group's stop shows results.
     */
    private final CleanListener listener2 = new CleanListener() {
        /**
         * Switches the visible view to results once cleaning finishes.
         */
        private void showResults() {
            progressView.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
            // The full refresh rebinds every row, which also reattaches each group's size
            // listener.
            adapter.notifyDataSetChanged();
        }

        /**
         * Shows the progress view.
         */
        private void showProgress() {
            resultsView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        /**
         * Reacts to the started lifecycle event.
         */
        @Override
        public void onStarted() {
            // Hops to the UI thread because the views here may only be changed there.
            runOnUi(this::showProgress);
        }

        /**
         * Runs the finished operation.
         */
        @Override
        public void onFinished() {
            // onFinished can arrive from the background clean task through deleteElements, so the
            // view switch is posted to the UI thread.
            runOnUi(this::showResults);
        }
    };
    /**
     * WhatsApp file groups shown as rows.
     */
    private List<ElementGroup> groups = new ArrayList<>();
    /** Tool state shared with the activity. */
    private ToolSelectionViewModel viewModel;

    /**
     * Handles the back action on an item.
     *
     * @param view view that triggered the callback
     */
    private void onBackClicked(View view) {
        getFragmentManager().popBackStack();
    }

    /**
     * Creates the scan task over all groups and starts scanning.
     */
    protected void setupScanner() {
        // Groups are scanned in list order. Cancellation is checked only after a group finishes,
        // so the current group's scan always completes.
        scanTask = new BackgroundTask() {
            /**
             * Executes the work queued on the background task.
             */
            @Override
            public void doWork() {
                for (ElementGroup group : groups) {
                    group.scan();
                    if (isCancelled()) {
                        break;
                    }
                }
            }
        };
        startScanning();
    }

    /**
     * Wires the back header, group rows, event tracking, and tool enabled state for the shared scan flow.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wapp_cleaner_fragment_layout, container, false);

        view.findViewById(R.id.backView).setOnClickListener(this::onBackClicked);

        // onCreateView can run again on the same fragment instance, so the list is rebuilt rather
        // than appended to.
        groups.clear();
        groups.add(new ElementGroups.ImagesGroup(this, R.drawable.ic_wapp_images, getString(R.string.wapp_images_tab_title), listener2));
        groups.add(new ElementGroups.ProfilePhotosGroup(this, R.drawable.ic_wapp_profile, getString(R.string.wapp_profile_photos_tab_title), listener2));
        groups.add(new ElementGroups.VideoGroup(this, R.drawable.ic_wapp_video, getString(R.string.wapp_videos_tab_title), listener2));
        groups.add(new ElementGroups.AudioGroup(this, R.drawable.ic_wapp_audio, getString(R.string.wapp_audios_tab_title), listener2));
        groups.add(new ElementGroups.VoiceNotesGroup(this, R.drawable.ic_wapp_voicenotes, getString(R.string.wapp_voice_notes_tab_title), listener2));
        groups.add(new ElementGroups.WallpaperGroup(this, R.drawable.ic_wapp_wallpaper, getString(R.string.wapp_wallpaper_tab_title), listener2));
        groups.add(new ElementGroups.DatabasesGroup(this, R.drawable.ic_wapp_databases, getString(R.string.wapp_backup_db_tab_title), listener2));

        // A new adapter per view, since it holds row holders tied to this view.
        adapter = new GroupAdapter(getContext());
        adapter.addGroups(groups);

        recyclerView = view.findViewById(R.id.groupsRecyclerView);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        decoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.divider));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // The group list itself is the results view.
        resultsView = recyclerView;
        emptyView = view.findViewById(R.id.emptyView);
        progressView = view.findViewById(R.id.progressbar);

        AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Whatsapp Cleaner Screen Opened", null, false);

        // Runs after the adapter and views exist, since scanning reports sizes straight to bound
        // rows.
        setupScanner();
        handleRuntimeMode();

        viewModel = new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        // Marks WATSAPP_CLEANER disabled in the activity-scoped view model each time the view is
        // created.
        viewModel.setToolEnabled(ToolType.WATSAPP_CLEANER, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Release drops size listeners that still point at this fragment's row holders.
        for (ElementGroup group : groups) {
            group.release();
        }
        super.onDestroy();
    }

    /**
     * Returns the placement for this cleaner.
     *
     * @return placement of this cleaner
     */
    protected AdPlacement getCleanerType() {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    /**
     * Returns the native placement for this cleaner.
     *
     * @return native placement of this cleaner
     */
    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    /**
     * Returns whether cleaning is needed.
     *
     * @return {@code true} when cleaning is needed; otherwise {@code false}
     */
    @Override
    protected boolean isCleaningNeeded() {
        // Always true, whatever the group totals are.
        return true;
    }

    /**
     * Starts the clean action.
     */
    @Override
    protected void runCleaningFlow() {
        // AtomicLong because doWork writes it on the background task and onFinish reads it
        // afterwards.
        final AtomicLong total = new AtomicLong(0);
        Map<String, Map<String, String>> params = new HashMap<>();
        Map<String, String> groupParams = new HashMap<>();
        groupParams.put("Whatsapp_All_Clean", "Clicked");
        params.put("Whatsapp_Clean_Group", groupParams);

        AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

        cleanTask = new BackgroundTask() {
            /**
             * Executes the work queued on the background task.
             */
            @Override
            public void doWork() {
                for (ElementGroup group : groups) {
                    // The group's size is read before each clean, and the files that failed to
                    // delete, which stay in the list, are taken off it, so only bytes that were
                    // actually removed are counted. The group's own total drops later, on the UI
                    // thread.
                    long cleaned = group.getTotalBytes();
                    // This path never calls start(), so the stop() at the end of deleteElements
                    // reports nothing unless a row click already started that group.
                    group.clean();
                    for (OptimizableElement element : group.getElements()) {
                        cleaned -= element.totalBytes;
                    }
                    total.set(total.get() + Math.max(0, cleaned));
                    // A cancel takes effect only after the current group has been cleaned and
                    // counted.
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            /**
             * Reacts to the complete lifecycle event.
             */
            @Override
            public void onComplete() {
                updateResultViews();
            }

            /**
             * Shows the completion screen with the total cleaned size.
             */
            @Override
            public void onFinish() {
                String name = getString(R.string.whatsapp_cleaned_title);
                CompletionFragmentData completionData = new CompletionFragmentData(R.drawable.ic_wapp_cleaned, getString(R.string.wapp_clean_results_msg),
                        getString(R.string.clean_results_total_space,
                                AppHelper.formatFileSize(total.get()).toString()), false);

                showNotificationCompletion(new CompletionArgs(name,
                        1, "trash_bin.json", total.get(),
                        getCleanerType(), createCompletionData(),
                        R.drawable.ic_whatsapp_cleaner_badge, completionData, "whatsapp"));
            }
        };

        startCleaning();
    }

    @Override
    protected void onRuntimeMode(String mode) {
    }
}
