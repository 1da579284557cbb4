/*
 * Shows images passed in as a parcelable list, grouped by the calendar day they were last
 * modified, lets the user tick them, and deletes the ticked files. onCreateView wires the views
 * and then calls scan(), whose executor turns each path into a checked ImagesElement, files it
 * under its day and hands the groups to the adapter. Each element created there gets one shared
 * checked-state listener, which keeps a running count and byte total in atomic fields and pushes
 * both to the counter, the size label and the clean button. clean() runs a second executor that
 * deletes the selected files, totals the freed bytes and opens the intermediate result screen.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.favouriteTools.whatsappCleaner.Groups;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;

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

public class WhatsappCleanerImagesGroupFragment extends FragmentWrapper<ImagesAdapter> {
    private TextView selectedCounterView;
    private TextView selectedSizeView;
    /**
     * Running totals of selected elements and their bytes, kept atomic because the listener can be
     * called from whichever thread runs onExecute as well as from selection changes.
     */
    private AtomicInteger selectedCounter = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);
    private final ImagesElement.CheckedStateListener elementCheckedStateListener = new ImagesElement.CheckedStateListener() {
        @Override
        public void onChanged(ImagesElement observedObject, boolean newState) {
            // A check adds one and the element's size, and an uncheck subtracts both; e.g.
            // checking a 2048-byte image when the totals are 3 and 10000 gives 4 and 12048, and
            // unchecking it restores them.
            selectedCounter.addAndGet(newState? 1 : -1);
            selectedSize.addAndGet(newState ?
                    observedObject.size : -observedObject.size);
            // The atomics are read again inside the posted task, so the labels show the totals at
            // the moment the task runs rather than at the moment of this change.
            runOnUiThread(() -> {
                selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
                selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());
                cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, selectedCounter.get()));
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.whatsapp_cleaner_images_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);
        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());
        // These fields outlive a rebuilt view, so they are zeroed here before scan() counts every
        // checked element again.
        selectedCounter.set(0);
        selectedSize.set(0);
        selectedCounterView = rootView.findViewById(R.id.selectedElementsCounter);
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));
        selectedSizeView = rootView.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());
        elementsAdapter = new ImagesAdapter(getActivity());
        elementsList = rootView.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        elementsList.setAdapter(elementsAdapter);
        elementsView = rootView.findViewById(R.id.elementsView);
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
        TextView descriptionView = rootView.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat checkingSwitcher = rootView.findViewById(R.id.checkingSwitcher);
        // The adapter applies the new state to its items, and the description then names the
        // opposite action: when checked it shows the uncheck title, and the reverse.
        checkingSwitcher.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            elementsAdapter.changeSelectionForItems(isChecked);
            descriptionView.setText(getString(isChecked?
                    R.string.whatsAppCleanerUncheckTitle : R.string.whatsAppCleanerCheckTitle));
        });
        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> clean());
        cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, 0));
        // scan() has to come after the adapter and the counter views are assigned, because its
        // executor adds to the adapter and fires the listener that writes to those views.
        scan();
        onLoaded();
        return rootView;
    }

    @Override
    protected boolean canShowInterstitial() {

        return false;
    }

    @Nullable
    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected void onRuntimeModeSet(String packageName) {
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // A missing argument bundle is a programming error and throws, while a bundle
                // without the element list returns early and leaves the adapter empty.
                Bundle args = getArguments();
                if (args == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }
                // Keyed by the start of the day; Date equality compares millisecond values, so
                // images from the same local day share one key and one group.
                Map<Date, ImagesAdapter.ImagesGroup> imagesGroups = new HashMap<>();
                ArrayList<Parcelable> elements = args.getParcelableArrayList(Groups.ELEMENTS_KEY);
                if (elements == null) {
                    return;
                }
                for (Parcelable element : elements) {
                    // Each parcelable must be an OptimizableElement, and its key is used as the
                    // file path.
                    File elementFile = new File(((OptimizableElement) element).key);
                    // Images are grouped by the day they were last modified
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(elementFile.lastModified());
                    // Zeroing hour, minute, second and millisecond in the device time zone
                    // truncates to local midnight, e.g. files changed at 09:30 and at 23:59 on one
                    // day both map to 00:00:00.000 of that day.
                    date.set(Calendar.HOUR_OF_DAY, 0);
                    date.set(Calendar.MINUTE, 0);
                    date.set(Calendar.SECOND, 0);
                    date.set(Calendar.MILLISECOND, 0);
                    // Size and timestamp are read from the file at scan time, and clean() later
                    // adds up this recorded size, not the size on disk at deletion.
                    ImagesElement current = new ImagesElement(elementFile.getAbsolutePath(),
                            elementFile.length(), elementFile.lastModified(), true);
                    current.setOnCheckedChangeListener(elementCheckedStateListener);
                    if (imagesGroups.containsKey(date.getTime())) {
                        imagesGroups.get(date.getTime()).elements.add(current);
                    } else {
                        List<ImagesElement> elementList = new ArrayList<>();
                        elementList.add(current);
                        imagesGroups.put(date.getTime(),
                                new ImagesAdapter.ImagesGroup(date.getTime(), elementList));
                    }
                    // An element that starts checked is counted by calling the shared listener
                    // directly, so the totals and the button text start out covering it.
                    if (current.isChecked()) {
                        elementCheckedStateListener.onChanged(current, true);
                    }
                    // Interruption is polled after each file, and any groups built so far are
                    // still handed to the adapter.
                    if (isInterrupted()) {
                        break;
                    }
                }
                // Groups are passed in HashMap iteration order, which does not follow date order.
                elementsAdapter.addAll(imagesGroups.values());
            }
        };
        startScanning();
    }

    @Override
    protected void clean() {
        // Totals only the files whose delete succeeded and is shared with onPostExecute; a file
        // that fails to delete stays in the adapter.
        final AtomicLong cleanedFilesSize = new AtomicLong(0);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (ImagesElement element : elementsAdapter.getSelectedElements()) {
                    if ((new File(element.path).delete())) {
                        // e.g. deleting a 1500-byte file and a 2500-byte file leaves 4000 here.
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.size);
                        elementsAdapter.remove(element);
                    }
                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Opens the result screen with the freed byte total; the completion data carries
                // POP_BACK.ordinal(), which is 1.
                showIntermediateFragment(new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned), 1, "trash_bin.json",
                        cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(),
                        R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.whatsAppCleanerTitle),
                                getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()),
                                false, BackAction.POP_BACK.ordinal())
                ));
            }

            @Override
            public void onExecutionFinished() {
                // Puts the screen back into its working layout once the run ends.
                setWorkingLayout();
            }
        };
        startCleaning();
    }
}
