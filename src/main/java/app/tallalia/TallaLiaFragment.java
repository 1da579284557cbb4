/*
 * Shows the file paths passed in the fragment arguments, grouped by the calendar day of each
 * file's last-modified time, and deletes the ones the user keeps selected. loadElements runs a
 * scan task that builds a Photo for each path, attaches one shared selection listener and hands
 * the day groups to DateGroupAdapter. Every selection change adjusts atomic count and byte totals,
 * then refreshes the counter views through runOnUi. runCleaningFlow deletes the selected files in
 * a task, removes them from the adapter and the path list, and reports the bytes freed on a
 * completion screen. When the view is destroyed, the remaining paths go to the activity-scoped
 * FileSizeViewModel.
 */
package app.tallalia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.analytics.AppHelper;
import app.completion.BackStackMode;
import app.files.DateGroupAdapter;
import app.files.Photo;
import app.cleanup.ElementGroups;
import app.tools2.ToolType;
import app.viewmodel.FileSizeViewModel;
import app.viewmodel.ToolSelectionViewModel;
import analytics.revenue.AdPlacement;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TallaLiaFragment extends CleaningFragment<DateGroupAdapter> {

    private View rootView;
    private TextView countText, totalSizeText;
    private FileSizeViewModel viewModel;
    /**
     * Filled from the arguments during the scan and shrunk as files are deleted. What remains is
     * handed to the view model in onDestroyView, or null if the arguments held no list.
     */
    private ArrayList<String> selectedPaths;
    /**
     * These totals are changed from selection callbacks, including those fired inside the scan
     * task's doWork, and read in updateCounters.
     */
    private AtomicInteger selectedCount = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);
    /**
     * One listener instance is attached to every Photo, so all selection changes feed the same
     * totals.
     */
    private Photo.SelectionListener selectionListener = this::onItemSelectionChanged;
    private ToolSelectionViewModel sharedViewModel;

    public TallaLiaFragment() {
    }

    /**
     * Touches views, so it is only reached through runOnUi from onItemSelectionChanged.
     */
    private void updateCounters() {
        countText.setText(String.format(Locale.US, "%d", selectedCount.get()));
        totalSizeText.setText(AppHelper.formatFileSize(selectedSize.get()).toString());

        actionButton.setText(getString(R.string.screenshot_view_cleaning_selected_count, selectedCount.get()));
    }

    private void onItemSelectionChanged(Photo photo, boolean selected) {
        // For example, with 3 photos selected, selecting a 2048-byte photo makes the count 4 and
        // adds 2048 to the size; deselecting it reverses both.
        selectedCount.addAndGet(selected ? 1 : -1);
        selectedSize.addAndGet(selected ? photo.size : -photo.size);

        runOnUi(this::updateCounters);
    }

    protected AdPlacement getCleanerType() {
        return AdPlacement.JUNK_CLEANER;
    }

    protected void loadElements() {
        // Assigned to the inherited scanTask field and run by startScanning below.
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {

                Bundle bundle = getArguments();
                // The arguments must be set before the view is created; without them the scan task
                // throws from inside doWork.
                if (bundle == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }

                Map<Date, DateGroupAdapter.DateGroup> map = new HashMap<>();
                selectedPaths = bundle.getStringArrayList(ElementGroups.elementsKey);
                // With no list in the arguments, nothing reaches the adapter and the counters stay
                // at zero.
                if (selectedPaths == null) {
                    return;
                }

                for (String path : selectedPaths) {
                    File file = new File(path);

                    // Group files by the day they were last modified
                    Calendar calendar = Calendar.getInstance();
                    // Zeroing the hour, minute, second and millisecond in the default time zone
                    // moves each timestamp to midnight of its day. For example, files changed at
                    // 09:15 and 22:40 on the same day share one key and so one group.
                    calendar.setTimeInMillis(file.lastModified());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    Photo photo = new Photo(file.getAbsolutePath(), file.length(), file.lastModified(), true);
                    photo.setListener(selectionListener);

                    // Date equality compares millisecond values, so a fresh Date for the same
                    // midnight finds the existing group.
                    if (map.containsKey(calendar.getTime())) {
                        DateGroupAdapter.DateGroup dateGroup = map.get(calendar.getTime());
                        if (dateGroup != null) {
                            dateGroup.photos.add(photo);
                        }
                    } else {
                        List<Photo> photos = new ArrayList<>();
                        photos.add(photo);
                        map.put(calendar.getTime(), new DateGroupAdapter.DateGroup(calendar.getTime(), photos));
                    }

                    // Photos that already report themselves selected are counted as they are
                    // created, so the totals start at the sum for those files.
                    if (photo.isSelected()) {
                        selectionListener.onSelectionChanged(photo, true);
                    }

                    // Cancellation is checked after each file, and the groups built so far are
                    // still added to the adapter below.
                    if (isCancelled()) {
                        break;
                    }
                }

                // HashMap values come in no guaranteed order, so any day ordering is up to
                // DateGroupAdapter.
                adapter.addGroups(map.values());
            }
        };

        startScanning();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(FileSizeViewModel.class);
        }
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    private void onSelectAllClicked(View v) {
        navigateBack();
    }

    /**
     * The switch label follows the switch state; the adapter changes the selection itself.
     */
    private void onSwitchChanged(TextView switchText, CompoundButton buttonView, boolean isChecked) {
        adapter.setAllSelected(isChecked);
        switchText.setText(getString(isChecked ? R.string.junk_junk_cleaner_all_selected : R.string.junk_junk_cleaner_all_unselected));
    }

    private void onDeleteClicked(View v) {
        runCleaningFlow();
    }

    @Override
    @NonNull
    protected AdPlacement createCompletionData() {
        return AdPlacement.JUNK_CLEANER_NATIVE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.junk_cleaner_fragment, container, false);
        setPopMode(BackStackMode.POP_BACK);

        View infoButton = rootView.findViewById(R.id.toolbarInfoButton);
        infoButton.setOnClickListener(this::onSelectAllClicked);
        ((TextView) rootView.findViewById(R.id.toolbarTitle)).setText(getString(R.string.tool_junk_cleaner));

        countText = rootView.findViewById(R.id.group_count);
        countText.setText(String.format(Locale.US, "%d", 0));

        totalSizeText = rootView.findViewById(R.id.selected_size);
        totalSizeText.setText(AppHelper.formatFileSize(0).toString());

        // The adapter must exist before loadElements runs, because the scan task adds its groups
        // to it.
        adapter = new DateGroupAdapter(getActivity());

        recyclerView = rootView.findViewById(R.id.recycler_view_cleanup);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        resultsView = rootView.findViewById(R.id.results_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressView = rootView.findViewById(R.id.progress_bar);

        TextView switchText = rootView.findViewById(R.id.titleText);
        SwitchCompat switchButton = rootView.findViewById(R.id.column_mode_switch);
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(switchText, buttonView, isChecked));

        actionButton = rootView.findViewById(R.id.delete_btn);
        actionButton.setOnClickListener(this::onDeleteClicked);
        actionButton.setText(getString(R.string.screenshot_view_cleaning_selected_count, 0));

        // The counter fields outlive the view, so they are reset before a new scan; otherwise a
        // recreated view would add the new totals to the old ones.
        selectedCount.set(0);
        selectedSize.set(0);
        loadElements();
        handleRuntimeMode();

        // Each time the view is created, the screenshot cleaner tool is turned off in the model
        // shared across the activity.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        sharedViewModel.setToolEnabled(ToolType.SCREENSHOT_CLEANER,false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleared here, so any view destruction after this point skips the view-model update.
        viewModel = null;
        super.onDestroy();
    }

    @Override
    protected void onRuntimeMode(String runtimeMode) {

    }

    @Override
    public void onDestroyView() {
        rootView = null;
        // Runs after deletions, so the view model receives only the paths whose files were not
        // removed.
        if (viewModel != null) {
            viewModel.updateFiles(selectedPaths);
        }
        super.onDestroyView();
    }


    @Override
    protected void runCleaningFlow() {
        // An AtomicLong gives doWork and onFinish of the anonymous task one shared, mutable total.
        AtomicLong removedSize = new AtomicLong(0);
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Only files that File.delete actually removes count toward the total and leave
                // the adapter and selectedPaths. For example, selected files of 1, 2 and 4 MB
                // where the 2 MB delete fails give 5 MB removed, and that file stays listed.
                for (Photo photo : adapter.getSelectedPhotos()) {
                    File file = new File(photo.path);
                    if (file.delete()) {
                        removedSize.set(removedSize.get() + photo.size);
                        adapter.removePhoto(photo);
                        selectedPaths.remove(photo.path);
                    }
                    // Cancelling stops after the current file; files already deleted stay counted
                    // in removedSize.
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            @Override
            public void onComplete() {
                updateResultViews();
            }

            @Override
            public void onFinish(){
                // The completion screen shows removedSize both as the raw byte value and formatted
                // into the success message.
                showNotificationCompletion(new CompletionArgs(
                        getString(R.string.tool_junk_name),
                        1, "trash_bin.json",
                        removedSize.get(),
                        getCleanerType(),createCompletionData(),
                        R.drawable.icon_circle_checked_color,
                        new CompletionFragmentData(
                                R.drawable.ic_delete_item_light,
                                getString(R.string.cleaner_deleted_successfully),
                                getString(R.string.cleaner_deleted_message, AppHelper.formatFileSize(removedSize.get()).toString()),
                                false,
                                BackStackMode.POP_BACK.ordinal()),
                        "screenshot_junk"));
            }
        };

        // Runs the cleanTask assigned above through the inherited startCleaning.
        startCleaning();
    }
}
