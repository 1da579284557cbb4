/*
 * Lists files larger than 10 MiB anywhere under external storage, lets the user open them and
 * deletes the ones the user selects. onCreateView wires the list, then calls startScan, whose task
 * walks storage with findLargeFiles, adds each non-empty hit to the adapter and sorts the list by
 * size once it finishes. The adapter reports additions and removals through the listener methods,
 * which keep the count label in step. The clean button runs runCleaningFlow, which deletes the
 * selected files, drops them from the list and passes the freed byte total to the completion
 * screen. createItemFactory supplies the reminder item that reports the same scan as a summary.
 */
package app.largefiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.videoPlayer.PlayVideoActivity;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.tools2.ToolType;
import app.viewmodel.ToolSelectionViewModel;

import analytics.revenue.AdPlacement;

import notifications.InfoFactory;
import notifications.NotificationInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LargeFilesFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {
    private View rootView;
    private TextView countText;
    private ToolSelectionViewModel viewModel;

    /**
     * Returns a factory that builds the reminder item from whatever Context it is given;
     * getNotificationFactory hands out this same factory.
     */
    public static InfoFactory createItemFactory() {
        return LargeFilesFragment::buildLargeFilesItem;
    }

    /**
     * The subtitle is left empty because the item's summary line comes from
     * LargeFilesSummaryItem.getSummaryText, which reruns the storage scan.
     */
    private static NotificationInfo buildLargeFilesItem(Context context) {
        return new LargeFilesSummaryItem(
            NotificationType.LARGE_FILES,
            context.getResources().getDrawable(R.drawable.ic_large_files_summary_inf),
            context.getString(R.string.notif_large_files),
            "",
            context.getString(R.string.notif_large_files_button),
            context
        );
    }

    private void onHeaderClick(View view) {
        navigateBack();
    }

    private void onCleanButtonClick(View view) {
        runCleaningFlow();
    }

    // ---------- ElementListener ----------

    @Override
    public void onElementSelectionChanged(OptimizableElement element, boolean selected) {
        // No-op
    }

    /**
     * Sets the label from the adapter's current size instead of incrementing it, so the count
     * stays right however the element arrived; digits use the US locale.
     */
    @Override
    public void onElementAdded(OptimizableElement element) {
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    /**
     * Mirrors onElementAdded, so the label also falls as cleaning removes rows.
     */
    @Override
    public void onElementRemoved(OptimizableElement element) {
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    protected AdPlacement getCategory() {
        return AdPlacement.LARGE_FILES;
    }

    @Override
    public void openElement(OptimizableElement element) {
        // element.key holds the absolute path stored in startScan.
        File file = new File(element.key);
        String extension = AppHelper.getMimeType(file);
        String fileExt = null;
        try {
            // With no dot, lastIndexOf returns -1 and the +1 makes the whole name the extension,
            // so "notes" stays "notes" and matches none of the media types below.
            fileExt = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        } catch (Exception e) {
        }

        Intent viewIntent;
        // The listed media extensions open in PlayVideoActivity; every other file goes to an
        // external viewer chosen by its MIME type.
        if (fileExt != null && (fileExt.equals("mp4") || fileExt.equals("mkv") || fileExt.equals("mov") || fileExt.equals("avi") || fileExt.equals("mp3"))) {
            viewIntent = new Intent(Application.getAppContext(), PlayVideoActivity.class);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The authority is the package name plus ".fileProvider", so package "a.b" gives
            // "a.b.fileProvider". It must match a FileProvider declared for the app, or
            // getUriForFile throws.
            viewIntent.setData(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file));
        } else {
            viewIntent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI, which it could not read
            // otherwise.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(
                getContext(),
                String.format(Locale.US, "%s.fileProvider", Application.packageName),
                file
            );
            viewIntent.setDataAndType(uri, extension);
        }
        // When no installed app handles the intent, the exception is only logged and the tap does
        // nothing.
        try {
            startActivityWithLogging(this, viewIntent);
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
        }
    }

    protected void startScan() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // The whole tree is walked in this one call, so elements reach the adapter only
                // after the full walk has finished.
                List<File> largeFiles = findLargeFiles(Environment.getExternalStorageDirectory());
                for (File largeFile : largeFiles) {
                    // length is read again here, so a file deleted since the walk reports 0 and is
                    // skipped.
                    if (largeFile.length() > 0) {
                        adapter.addElement(new OptimizableElement(
                            AppHelper.getFileIcon(getContext(), largeFile),
                            largeFile.getName(),
                            new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(largeFile.lastModified()),
                            largeFile.getAbsolutePath(),
                            largeFile.length(),
                            false,
                            null
                        ));
                    }
                    // Cancellation is checked after each file, so a cancel stops further adds, but
                    // the walk itself has already completed.
                    if (isCancelled()) break;
                }
            }

            @Override
            protected void onFinish() {
                // Sorts the list returned by getElements in place, then redraws every row, so the
                // largest file comes first, e.g. 40 MB, 25 MB, 11 MB.
                Collections.sort(adapter.getElements(), (OptimizableElement o1, OptimizableElement o2) ->
                    compareBySizeDesc(o1, o2)
                );
                adapter.notifyDataSetChanged();
            }

            private static int compareBySizeDesc(OptimizableElement o1, OptimizableElement o2) {
                // The arguments are swapped to get descending order. For o1 = 12 MB and o2 = 30
                // MB, Long.compare(30 MB, 12 MB) is positive, so the 30 MB file sorts first.
                return Long.compare(o2.totalBytes, o1.totalBytes);
            }
        };

        // scanTask is assigned above before startScanning is called, and startScanning takes no
        // task argument.
        startScanning();
    }

    // ---------- Lifecycle ----------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FeatureTracker.trackFeatureOpened(getContext(), FeatureTracker.FeatureType.LARGE_FILES);
        rootView = inflater.inflate(R.layout.fragment_junk_system, container, false);
        rootView.findViewById(R.id.header_layout).setOnClickListener(this::onHeaderClick);
        countText = rootView.findViewById(R.id.items_count);
        countText.setText(String.format(Locale.US, "%d", 0));
        // The adapter is created before startScan, which adds elements to it, and it receives this
        // fragment as its ElementListener.
        adapter = new LinearElementAdapter(this);
        recyclerView = rootView.findViewById(R.id.large_files_list);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.divider));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // resultsView, emptyView, progressView and actionButton are inherited fields, and they are
        // filled here before startScan and handleRuntimeMode run.
        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.empty_view);
        progressView = rootView.findViewById(R.id.progress_bar);
        actionButton = rootView.findViewById(R.id.clean_btn);
        actionButton.setOnClickListener(this::onCleanButtonClick);
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Large Files Screen Opened", null, false);
        startScan();
        handleRuntimeMode();
        // The view model is scoped to the activity, so marking LARGE_FILES as disabled is seen by
        // every screen that shares that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        viewModel.setToolEnabled(ToolType.LARGE_FILES, false);
        return rootView;
    }

    /**
     * Clears the click listener and every view reference and releases the adapter before the base
     * class tears down. The adapter field itself is kept.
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
            adapter.release();
        }
        rootView = null;
        super.onDestroyView();
    }

    // ---------- CleaningFragment hooks ----------

    @Override
    protected AdPlacement createCompletionData() {
        // This is the placement passed to CompletionArgs in runCleaningFlow.
        return AdPlacement.LARGE_FILES_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void onRuntimeMode(String mode) {

    }

    @Override
    protected void runCleaningFlow() {
        // An AtomicLong gives the anonymous task a mutable counter that doWork and onFinish share,
        // because captured locals must be effectively final.
        AtomicLong totalClean = new AtomicLong(0);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Large_File_Clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", eventParams, false);

        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Only selected elements are processed, and cancellation is checked before each
                // file.
                for (OptimizableElement element : adapter.getSelectedElements()) {
                    if (isCancelled()) break;
                    File target = new File(element.key);
                    // Only files that delete() actually removed add to the total, yet every
                    // processed element leaves the list. Selecting 20, 15 and 12 MB files where
                    // the 15 MB delete fails reports 32 MB freed and removes all three rows.
                    if (target.delete()) {
                        totalClean.set(totalClean.get() + element.totalBytes);
                    }
                    adapter.removeElement(element);
                }
            }

            @Override
            public void onComplete() {
                // Refreshes the inherited result views once the deletions are done.
                updateResultViews();
            }

            @Override
            public void onFinish() {
                // totalClean is read here, after doWork, so it holds the final sum; the same value
                // is formatted for the second completion line.
                showNotificationCompletion(new CompletionArgs(
                    getString(R.string.jcr_clean_notification_header),
                    1,
                    "trash_bin.json",
                    totalClean.get(),
                    getCategory(),
                    createCompletionData(),
                    R.drawable.ic_trash_bin,
                    new CompletionFragmentData(
                        R.drawable.holder1,
                        getString(R.string.large_files_completion_1),
                        getString(R.string.large_files_completion_2, AppHelper.formatFileSize(totalClean.get()).toString()),
                        true
                    ),
                    "large_files"
                ));
            }
        };
        startCleaning();
    }

    @Override
    protected InfoFactory getNotificationFactory() {
        return createItemFactory();
    }

    /**
     * Recursively collects files strictly larger than 10 * 1024 * 1024 = 10,485,760 bytes, so a
     * file of exactly 10 MiB is left out. A plain file passed in comes back alone or not at all. A
     * directory whose listing fails (listFiles returns null) adds nothing and does not stop the
     * walk. Results follow listing order, not size.
     */
    static List<File> findLargeFiles(File directory) {
        if (!directory.isDirectory()) {
            return directory.length() > 10 * 1024 * 1024 ? Collections.singletonList(directory) : Collections.emptyList();
        }
        File[] children = directory.listFiles();
        if (children == null) return Collections.emptyList();

        List<File> result = new ArrayList<>();
        for (File child : children) {
            if (child.isDirectory()) {
                result.addAll(findLargeFiles(child));
            } else {
                if (child.length() > 10 * 1024 * 1024) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Writes a fixed debug line on every call, then starts nothing if the intent is null.
     */
    public static void startActivityWithLogging(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
