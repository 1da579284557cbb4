/*
 * Scans the Screenshots folders under external storage's Pictures and DCIM directories on a
 * background task, groups the non-empty image files by the calendar day they were last modified,
 * and hands the groups to a DateGroupAdapter. Every scanned Photo reports selection changes to one
 * shared listener, which keeps atomic running totals of count and bytes and posts the on-screen
 * counters to the UI thread. The delete button, or a RESULT_OK code observed from
 * CounterViewModel, runs a second background task that deletes the selected files and shows the
 * freed bytes on a completion screen. Leaving while screenshots are listed asks for confirmation
 * unless the fragment is dismissable.
 */
package app.screenshots;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;

import analytics.revenue.AdPlacement;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;

import app.completion.ConfirmDialogData;

import app.files.DateGroupAdapter;
import app.files.Photo;

import app.tools2.ToolType;

import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;
import app.viewmodel.ToolSelectionViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Screenshot cleaning fragment.
 * Lists found screenshots grouped by day and deletes the selected ones.
 */
public class ScreenshotCleanerFragment extends CleaningFragment<DateGroupAdapter> {
    /**
     * Root of the inflated layout, held from onCreateView until onDestroyView clears it.
     */
    private View rootView;
    private TextView selectedCountView;
    private TextView selectedSizeView;
    /**
     * Absolute paths from the latest scan; each scan replaces the list and runCleaningFlow removes
     * paths as their files are actually deleted.
     */
    private ArrayList<String> screenshotPaths;
    /**
     * One listener shared by every scanned Photo, so all selection changes funnel into
     * onSelectionChanged.
     */
    private Photo.SelectionListener selectionListener;

    // UI Models
    private ToolSelectionViewModel toolViewModel;

    /**
     * Running totals over the selected photos. They are reset to zero when the view is created
     * and otherwise change only through onSelectionChanged.
     */
    private AtomicInteger selectedCount = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);

    /**
     * Bound in the constructor so the listener exists before any scan creates Photos.
     */
    public ScreenshotCleanerFragment() {
        selectionListener = this::onSelectionChanged;
    }

    /** Is called on UI thread when one or more photos are selected/deselected */
    private void updateCounters() {
        // Must run on the UI thread because it touches views; Locale.US keeps the count in plain
        // ASCII digits.
        selectedCountView.setText(String.format(Locale.US, "%d", selectedCount.get()));
        selectedSizeView.setText(AppHelper.formatFileSize(selectedSize.get()).toString());
        actionButton.setText(getString(R.string.screenshot_view_cleaning_selected_count, selectedCount.get()));
    }

    /** Is called when one or more photos are selected/deselected */
    private void onSelectionChanged(Photo photo, boolean selected) {
        // Can run off the UI thread, since the scan calls it from its worker, hence the atomic
        // updates; each call moves the totals by exactly one photo. Example: selecting photos of
        // 100 and 250 bytes gives 2 and 350, then deselecting the 100-byte one gives 1 and 250.
        selectedCount.addAndGet(selected ? 1 : -1);
        selectedSize.addAndGet(selected ? photo.size : -photo.size);
        // View updates are posted rather than done here because this method may be running on the
        // worker thread.
        runOnUi(this::updateCounters);
    }

    private void onBackButtonClick(View view) {
        navigateBack();
    }

    /** Is called when "All" switch is pressed */
    private void onSwitchChanged(TextView selectionTextView, CompoundButton compoundButton, boolean b) {
        adapter.setAllSelected(b);
        selectionTextView.setText(getString(b ? R.string.junk_junk_cleaner_all_selected : R.string.junk_junk_cleaner_all_unselected));
    }

    private void onDeleteButtonClick(View view) {
        runCleaningFlow();
    }

    private void onResultCode(Integer code) {
        // Guards the unboxing in the comparisons below, which would throw on a null code.
        if (code == null) {
            return;
        }
        if (code == ResultCode.RESULT_OK.ordinal()) {
            // A confirmed result starts deletion only while the delete button is enabled;
            // otherwise the code is ignored.
            if (actionButton.isEnabled()) {
                runCleaningFlow();
            }
        } else if (code == ResultCode.RESULT_CANCELED.ordinal()) {
            // Setting dismissable first makes the following navigateBack take the direct exit path
            // instead of showing the confirm dialog again.
            setDismissable(true);
            navigateBack();
        }
    }

    private static boolean isImageFile(File file) {
        // The extension check is case-sensitive on the whole path, so shot.JPG or shot.webp is not
        // treated as an image.
        return file.isFile() && (file.getPath().endsWith(".jpg") || file.getPath().endsWith(".jpeg") || file.getPath().endsWith(".png"));
    }

    private static List<File> listImageFiles(File dir) {
        // A missing folder or a plain file yields an empty list rather than null.
        if (!dir.isDirectory()) {
            return Collections.emptyList();
        }
        // Subfolders are skipped because isImageFile requires a regular file, so the search is not
        // recursive; a null result from listFiles is handled below.
        File[] files = dir.listFiles(file -> isImageFile(file));
        if (files == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(files);
    }

    @Override
    public void navigateBack() {
        // Back is ignored entirely while a cleaning task runs.
        if (isCleaning()) {
            return;
        }
        // Exits directly when dismissable, before any adapter exists, or when nothing is listed;
        // otherwise the user must confirm leaving.
        if (isDismissable() || adapter == null || adapter.getItemCount() <= 0) {
            super.navigateBack();
        } else {
            showDialog(new ConfirmDialogData(
                    getString(R.string.screenshot_exit_message),
                    getString(R.string.okay),
                    getString(R.string.exit),
                    1
            ));
        }
    }

    /**
     * Both ad placements feed the CompletionArgs built in the cleaning task's onFinish.
     */
    protected AdPlacement getToolCategory() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.junk_cleaner_fragment, viewGroup, false);
        rootView.findViewById(R.id.toolbarInfoButton).setOnClickListener(this::onBackButtonClick);
        ((TextView) rootView.findViewById(R.id.toolbarTitle)).setText(getString(R.string.screenshot_tool_title));
        selectedCountView = rootView.findViewById(R.id.group_count);
        // The fragment instance can outlive its view, so totals from an earlier view are reset
        // together with the labels they drive.
        selectedCount.set(0);
        selectedSize.set(0);
        selectedCountView.setText(String.format(Locale.US, "%d", 0));
        selectedSizeView = rootView.findViewById(R.id.selected_size);
        selectedSizeView.setText(AppHelper.formatFileSize(0L).toString());
        // A fresh adapter for each view; the scan started below fills it.
        adapter = new DateGroupAdapter(getActivity());
        recyclerView = rootView.findViewById(R.id.recycler_view_cleanup);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        resultsView = rootView.findViewById(R.id.results_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressView = rootView.findViewById(R.id.progress_bar);
        TextView selectionTextView = rootView.findViewById(R.id.titleText);
        ((SwitchCompat) rootView.findViewById(R.id.column_mode_switch)).setOnCheckedChangeListener(
                (compoundButton, checked) -> onSwitchChanged(selectionTextView, compoundButton, checked));
        actionButton = rootView.findViewById(R.id.delete_btn);
        actionButton.setOnClickListener(this::onDeleteButtonClick);
        actionButton.setText(getString(R.string.screenshot_view_cleaning_selected_count, 0));
        // Observed with the view's lifecycle, so result codes stop arriving once this view is
        // destroyed.
        new ViewModelProvider(requireActivity()).get(CounterViewModel.class).getResultCode()
                .observe(getViewLifecycleOwner(), this::onResultCode);
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Screenshots Cleaner page opened", null, false);
        scanScreenshots();
        showScanningViews();
        toolViewModel = new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        toolViewModel.setToolEnabled(ToolType.SCREENSHOT_CLEANER, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference so the destroyed layout is not kept reachable through the
        // fragment.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void onRuntimeMode(String type) {
    }

    /** Cleaning screenshots */
    @Override
    protected void runCleaningFlow() {
        // Shared between doWork and onFinish, which may run on different threads, so the total is
        // kept in an atomic.
        AtomicLong cleanedSize = new AtomicLong(0L);
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                for (Photo photo : ScreenshotCleanerFragment.this.adapter.getSelectedPhotos()) {
                    // Bytes, adapter entry and path are removed only when the delete succeeds, so
                    // a file that can't be deleted stays listed and isn't counted. Example: three
                    // selected 1 MB files with one failing delete report 2 MB cleaned.
                    if (new File(photo.path).delete()) {
                        cleanedSize.set(cleanedSize.get() + photo.size);
                        ScreenshotCleanerFragment.this.adapter.removePhoto(photo);
                        ScreenshotCleanerFragment.this.screenshotPaths.remove(photo.path);
                    }
                    // Cancellation is checked after each file, so the file in progress is always
                    // finished first.
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            @Override
            public void onStart() {
                // The scanning progress views are reused while files are being deleted.
                ScreenshotCleanerFragment.this.showScanningViews();
            }

            @Override
            public void onFinish() {
                ScreenshotCleanerFragment fragment = ScreenshotCleanerFragment.this;
                // The completion screen gets cleanedSize both as a raw byte count and formatted
                // inside the deleted message.
                fragment.showNotificationCompletion(new CompletionArgs(fragment.getString(R.string.intermediate_cleaned), 1, "trash_bin.json",
                        cleanedSize.get(), fragment.getToolCategory(), fragment.createCompletionData(),
                        R.drawable.icon_circle_checked_color,
                        new CompletionFragmentData(R.drawable.ic_delete_item_light, fragment.getString(R.string.screenshot_tool_title),
                                fragment.getString(R.string.cleaner_deleted_message, AppHelper.formatFileSize(cleanedSize.get()).toString())),
                        "screenshot_cleaner"));
            }
        };
        startCleaning();
    }

    /** Calls when scan should start */
    protected void scanScreenshots() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Without mounted external storage nothing is scanned, the adapter gets no groups,
                // and screenshotPaths keeps its earlier value.
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    return;
                }
                ArrayList<String> paths = new ArrayList<>();
                String separator = File.separator;
                // Two fixed folders are scanned, Screenshots under Pictures and Screenshots under
                // DCIM, both relative to the external storage root.
                for (File file : listImageFiles(new File(Environment.getExternalStorageDirectory(),
                        separator + Environment.DIRECTORY_PICTURES + separator + "Screenshots"))) {
                    try {
                        // Zero-byte files are left out, and any exception while reading the length
                        // just skips that file.
                        if (file.length() > 0L) {
                            paths.add(file.getAbsolutePath());
                        }
                    } catch (Exception ignored) {
                    }
                    // A cancel stops this loop after the current file, but each later loop still
                    // handles one more file and the partial groups still reach the adapter.
                    if (isCancelled()) {
                        break;
                    }
                }
                for (File file : listImageFiles(new File(Environment.getExternalStorageDirectory(),
                        separator + Environment.DIRECTORY_DCIM + separator + "Screenshots"))) {
                    try {
                        if (file.length() > 0L) {
                            paths.add(file.getAbsolutePath());
                        }
                    } catch (Exception ignored) {
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
                // Screenshots grouped by the day they were last modified
                Map<Date, DateGroupAdapter.DateGroup> groups = new HashMap<>();
                // Published before grouping so runCleaningFlow can later remove deleted paths from
                // this same list.
                ScreenshotCleanerFragment.this.screenshotPaths = paths;
                for (String path : ScreenshotCleanerFragment.this.screenshotPaths) {
                    File file = new File(path);
                    // Truncating to midnight in the default time zone gives every file from one
                    // day the same key. Example: files modified at 09:15 and 21:40 on the same day
                    // both map to that day's 00:00 Date and land in one group.
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(file.lastModified());
                    day.set(Calendar.HOUR_OF_DAY, 0);
                    day.set(Calendar.MINUTE, 0);
                    day.set(Calendar.SECOND, 0);
                    day.set(Calendar.MILLISECOND, 0);
                    Photo photo = new Photo(file.getAbsolutePath(), file.length(), file.lastModified(), true);
                    photo.setListener(ScreenshotCleanerFragment.this.selectionListener);
                    // Date keys compare by their millisecond value, so a new Date for the same
                    // midnight finds the existing group.
                    if (groups.containsKey(day.getTime())) {
                        DateGroupAdapter.DateGroup group = groups.get(day.getTime());
                        if (group != null) {
                            group.photos.add(photo);
                        }
                    } else {
                        List<Photo> photos = new ArrayList<>();
                        photos.add(photo);
                        groups.put(day.getTime(), new DateGroupAdapter.DateGroup(day.getTime(), photos));
                    }
                    // Photos that start selected are counted through the listener at once, so the
                    // totals and counters match the initial selection before any user action.
                    if (photo.isSelected()) {
                        ScreenshotCleanerFragment.this.selectionListener.onSelectionChanged(photo, true);
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
                // HashMap iteration order is unspecified, so the groups are not passed in date
                // order.
                ScreenshotCleanerFragment.this.adapter.addGroups(groups.values());
            }
        };
        startScanning();
    }
}
