/*
 * Shows the image files passed in the fragment arguments in groups by day, lets the user select
 * them and deletes the selected files. loadElements runs on a background task. It turns each
 * listed path that still exists into a Photo, files it under the local midnight of its
 * modification day, and reports each selected photo to onSelectionChanged. That listener keeps a
 * running count and byte total and posts the summary text to the UI thread. onCreateView resets
 * the totals before the scan starts, and runCleaningFlow deletes the selected photos and reports
 * the bytes it freed.
 */
package app.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.revenue.AdPlacement;

import app.analytics.AppHelper;
import app.cleanup.ElementGroups;
import app.completion.BackStackMode;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;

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

public class WhatsAppImagesFragment extends CleaningFragment<DateGroupAdapter> {

    /**
     * Running totals of selected photos and their bytes. They are atomic because the scan task's
     * background thread and later selection changes both update them.
     */
    private AtomicInteger selectedCount = new AtomicInteger(0);
    private AtomicLong selectedBytes = new AtomicLong(0);

    private TextView countView;
    private TextView sizeView;

    private Photo.SelectionListener selectionListener = this::onSelectionChanged;

    /**
     * Reads both totals when it runs on the UI thread, so it shows their values at that moment.
     */
    private void updateSummary() {

        countView.setText(String.format(Locale.US, "%d", selectedCount.get()));
        sizeView.setText(AppHelper.formatFileSize(selectedBytes.get()).toString());
        actionButton.setText(getString(R.string.afc_clear, selectedCount.get()));
    }

    /**
     * Adds one photo and its size when it is selected and subtracts them when it is deselected.
     * Selecting a 2,048-byte photo and then deselecting it returns both totals to where they
     * started.
     */
    private void onSelectionChanged(Photo item, boolean isSelected) {

        selectedCount.addAndGet(isSelected ? 1 : -1);
        selectedBytes.addAndGet(isSelected ? item.size : -item.size);

        runOnUi(this::updateSummary);
    }

    private void onBackButtonClicked(View v) {

        navigateBack();
    }

    /**
     * Selects or deselects every photo through the adapter, then swaps the label so it names the
     * opposite action.
     */
    private void onSwitchToggled(TextView v, CompoundButton button, boolean isChecked) {

        adapter.setAllSelected(isChecked);
        v.setText(getString(isChecked ? R.string.pc_deselect_all : R.string.select_all));
    }

    private void onCleanClicked(View v) {

        runCleaningFlow();
    }

    protected AdPlacement getToolCategory() {

        return AdPlacement.WHATSAPP_CLEANER;
    }

    protected void loadElements() {

        scanTask = new BackgroundTask() {

            @Override
            public void doWork() {

                Bundle args = getArguments();

                // A missing argument bundle fails the scan with an exception, while a missing list
                // under the key just ends the scan with nothing loaded.
                if (args == null) throw new RuntimeException("Elements bundle is not set");

                Map<Date, DateGroupAdapter.DateGroup> groups = new HashMap<>();
                List<OptimizableElement> elements = args.getParcelableArrayList(ElementGroups.elementsKey);

                if (elements == null) return;

                for (OptimizableElement optimizableElement : elements) {

                    // The element key is used as a file path. A file deleted since is not listed
                    // again.
                    File file = new File(optimizableElement.key);
                    if (!file.exists()) continue;

                    // Group files by the day they were last modified
                    Calendar date = Calendar.getInstance();

                    date.setTimeInMillis(file.lastModified());
                    // Truncate the modification time to midnight in the default time zone. A file
                    // changed at 14:37:05.250 and one changed at 09:02 on the same day get equal
                    // Date keys, because Date equality compares milliseconds, so both land in one
                    // group.
                    date.set(Calendar.HOUR_OF_DAY, 0);
                    date.set(Calendar.MINUTE, 0);
                    date.set(Calendar.SECOND, 0);
                    date.set(Calendar.MILLISECOND, 0);

                    // The listener is attached before the isSelected check below, so a photo that
                    // starts selected enters the totals through the same callback as a user tap.
                    Photo photo = new Photo(file.getAbsolutePath(), file.length(), file.lastModified(), true);

                    photo.setListener(selectionListener);

                    if (groups.containsKey(date.getTime())) {

                        groups.get(date.getTime()).photos.add(photo);

                    } else {

                        List<Photo> photos = new ArrayList<>();
                        photos.add(photo);
                        groups.put(date.getTime(), new DateGroupAdapter.DateGroup(date.getTime(), photos));
                    }

                    if (photo.isSelected()) selectionListener.onSelectionChanged(photo, true);

                    // Cancellation stops the loop, but the groups gathered so far are still handed
                    // to the adapter.
                    if (isCancelled()) {

                        break;
                    }
                }

                // HashMap values come in no fixed order, so any date order in the list has to come
                // from the adapter.
                adapter.addGroups(groups.values());
            }
        };

        startScanning();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_whatsapp_collecter, container, false);

        setPopMode(BackStackMode.POP_BACK);

        view.findViewById(R.id.wac_back_button).setOnClickListener(this::onBackButtonClicked);

        countView = view.findViewById(R.id.wac_file_count);
        countView.setText(String.format(Locale.US, "%d", 0));

        sizeView = view.findViewById(R.id.wac_file_size);
        sizeView.setText(AppHelper.formatFileSize(0).toString());

        adapter = new DateGroupAdapter(getActivity());

        recyclerView = view.findViewById(R.id.wac_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        resultsView = view.findViewById(R.id.wac_result_layout);
        emptyView = view.findViewById(R.id.wac_empty_view);
        progressView = view.findViewById(R.id.wac_scrollable_progress);

        TextView selectedView = view.findViewById(R.id.wac_selected_view);
        SwitchCompat selectButton = view.findViewById(R.id.wac_select_on_off);

        selectButton.setOnCheckedChangeListener((b, c) -> onSwitchToggled(selectedView, b, c));

        actionButton = view.findViewById(R.id.wac_clean_button);
        actionButton.setOnClickListener(this::onCleanClicked);
        actionButton.setText(getString(R.string.afc_clear, 0));

        // Zero the totals before each scan. The fragment's fields can outlive its view, and
        // without this a rescan would add every photo again on top of the old totals.
        selectedCount.set(0);
        selectedBytes.set(0);
        loadElements();

        handleRuntimeMode();

        return view;
    }

    @Override
    protected void onRuntimeMode(String runtimeMode) {

    }

    @Override
    protected AdPlacement createCompletionData() {

        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {

        return false;
    }

    @Override
    protected void runCleaningFlow() {

        // Collects the bytes of successfully deleted files so that onFinish can show them.
        AtomicLong freedBytes = new AtomicLong(0);

        cleanTask = new BackgroundTask() {

            @Override
            public void doWork() {

                for (Photo photo : adapter.getSelectedPhotos()) {

                    File file = new File(photo.path);

                    // A photo is counted and removed from the list only when its file was actually
                    // deleted, so a file that fails to delete stays listed.
                    if (file.delete()) {

                        freedBytes.set(freedBytes.get() + photo.size);
                        adapter.removePhoto(photo);
                    }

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
            public void onFinish() {

                // The freed total is passed both as a number and as formatted text inside the
                // completion message.
                showNotificationCompletion(new CompletionArgs(
                        getString(R.string.ti_whatsapp_image),
                        1,
                        "trash_bin.json", freedBytes.get(),
                        getToolCategory(), createCompletionData(), R.drawable.splash,
                        new CompletionFragmentData(
                                R.drawable.bottom_sheet_head,
                                getString(R.string.all_correct_suggestion),
                                getString(R.string.all_is_clean, AppHelper.formatFileSize(freedBytes.get()).toString()),
                                false,
                                BackStackMode.POP_BACK.ordinal()), "whatsapp_img"));
            }
        };

        startCleaning();
    }
}
