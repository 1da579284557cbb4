/*
 * Shows a list of screenshot paths, passed in the fragment arguments, grouped by the calendar day
 * each file was last modified, and deletes the ones the user keeps checked. Scanning and cleaning
 * each run inside a FragmentExecutor started by startScanning or startCleaning. A shared
 * checked-state listener keeps a running count and byte total of the selection and redraws the
 * labels and button text on the UI thread. Cleaning removes deleted files from the adapter and
 * from the path list, then passes the freed bytes to an intermediate result screen. When the view
 * is destroyed, the surviving paths are handed to an activity-scoped view model.
 */
package com.beltarix.pro.tallaLia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.AllToolsViewModel;
import com.beltarix.pro.ViewModels.ListOfScreenshotChangeViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.favouriteTools.whatsappCleaner.Groups;
import com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup.ImagesAdapter;
import com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup.ImagesElement;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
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

public class ScreenshotsCleaningFragment extends FragmentWrapper<ImagesAdapter> {
    /**
     * Selection count and byte total, atomic because the listener can fire from the scan executor
     * as well as from later check changes.
     */
    private AtomicInteger selectedCounter = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);
    private TextView selectedCounterView, selectedSizeView;
    /**
     * Adds or removes one item and its size per change; e.g. checking 2 MB and 3 MB files and then
     * unchecking the 2 MB one leaves count 1 and 3 MB.
     */
    private ImagesElement.CheckedStateListener elementCheckedStateListener = (element, isChecked) -> {
        selectedCounter.addAndGet(isChecked ? 1 : -1);
        selectedSize.addAndGet(isChecked ? element.size : -element.size);
        // Label updates are posted with runOnUiThread so the listener can be called from the
        // executor.
        runOnUiThread(() -> {
            selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
            selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());
            cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, selectedCounter.get()));
        });
    };
    /**
     * Activity-scoped model; it receives the remaining path list when the view is destroyed.
     */
    private ListOfScreenshotChangeViewModel model;

/**
 * Paths read from the arguments by scan; clean removes each path whose file it deleted.
 */
private ArrayList<String> elements;
private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity the model stays null, which onDestroyView checks for.
        if (getActivity() != null) {
            model = new ViewModelProvider(getActivity()).get(ListOfScreenshotChangeViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.whatsapp_cleaner_images_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);
        rootView.findViewById(R.id.backButton).setOnClickListener((view) -> popBack());
        ((TextView) rootView.findViewById(R.id.fragmentTitle)).setText(getString(R.string.screenshot_cleaner_title));
        // Counters are reset on each view creation because scan counts every checked element again
        // through the listener.
        selectedCounter.set(0);
        selectedSize.set(0);
        selectedCounterView = rootView.findViewById(R.id.selectedElementsCounter);
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));
        selectedSizeView = rootView.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());
        elementsAdapter = new ImagesAdapter(getActivity());
        elementsList = rootView.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        elementsList.setAdapter(elementsAdapter);
        elementsView = rootView.findViewById(R.id.elementsView);
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
        TextView checkingSwitcherDescription = rootView.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat checkingSwitcher = rootView.findViewById(R.id.checkingSwitcher);
        // Toggles every item's selection through the adapter and swaps the description between the
        // uncheck and check wording.
        checkingSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ((ImagesAdapter) elementsAdapter).changeSelectionForItems(isChecked);
            checkingSwitcherDescription.setText(getString(isChecked ? R.string.whatsAppCleanerUncheckTitle : R.string.whatsAppCleanerCheckTitle));
        });
        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener((view) -> clean());
        cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, 0));
        scan();
        onLoaded();
        toolUsedModel =
                new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);

        toolUsedModel.setToolUsed(AllToolsID.SCREENSHOT_CLEANER,false);

        return rootView;
    }

    private AllToolsViewModel toolUsedModel;

    @Override
    public void onDestroyView() {
        rootView = null;
        // Other users of the shared model see only paths not deleted in this screen.
        if (model != null) model.setCurrentListOfScreenstot(elements);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        model = null;
        super.onDestroy();
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.JUNK_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.JUNK_CLEANER_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        // Interstitials are never shown for this screen.
        return false;
    }

    @Override
    protected void scan() {

        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Bundle bundle = getArguments();
                // Missing arguments abort with a RuntimeException, while arguments without the
                // path list just end the scan with nothing added.
                if (bundle == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }
                // Screenshots grouped by the day they were last modified
                Map<Date, ImagesAdapter.ImagesGroup> tempDataValues = new HashMap<>();
                elements = bundle.getStringArrayList(Groups.ELEMENTS_KEY);
                if (elements == null) return;
                for (String element : elements) {
                    File screenshot = new File(element);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(screenshot.lastModified());
                    // Truncating to midnight in the default time zone gives every file from the
                    // same day an equal Date key, e.g. files from 09:15 and 21:40 on one day share
                    // a group.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The listener is attached after construction, so elements that report
                    // isChecked are counted by calling it directly below.
                    ImagesElement imagesElement = new ImagesElement(screenshot.getAbsolutePath(), screenshot.length(), screenshot.lastModified(), true);
                    imagesElement.setOnCheckedChangeListener(elementCheckedStateListener);
                    // Date keys compare by millisecond value, so the truncated times from one day
                    // match.
                    if (tempDataValues.containsKey(calendar.getTime())) {
                        ImagesAdapter.ImagesGroup group = tempDataValues.get(calendar.getTime());
                        if (group != null)
                            group.elements.add(imagesElement);
                    } else {
                        List<ImagesElement> values = new ArrayList<>();
                        values.add(imagesElement);
                        tempDataValues.put(calendar.getTime(), new ImagesAdapter.ImagesGroup(calendar.getTime(), values));
                    }
                    if (imagesElement.isChecked())
                        elementCheckedStateListener.onChanged(imagesElement, true);
                    // On interruption the loop stops, and the groups built so far are still handed
                    // to the adapter.
                    if (isInterrupted()) break;
                }
                ((ImagesAdapter) elementsAdapter).addAll(tempDataValues.values());
            }
        };
        startScanning();
    }

    @Override
    protected void clean() {
        // Atomic holder so the anonymous executor can add to the total during execution and read
        // it in onPostExecute.
        AtomicLong cleanedFilesSize = new AtomicLong(0L);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (ImagesElement imagesElement : ((ImagesAdapter) elementsAdapter).getSelectedElements()) {
                    // Only a successful delete adds the size and removes the item from the adapter
                    // and the path list, so the list passed to the model matches the files still
                    // present.
                    if (new File(imagesElement.path).delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + imagesElement.size);
                        ((ImagesAdapter) elementsAdapter).remove(imagesElement);
                        elements.remove(imagesElement.path);
                    }
                    if (isInterrupted()) break;
                }
            }

            @Override
            public void onPostExecute() {
                // Passes the freed byte total both as a number and as human-readable text in the
                // completion title, with pop-back as the completion screen's back action.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned), 1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan, new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.tallaLiaTitle), getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()), false, BackAction.POP_BACK.ordinal())));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };
        startCleaning();
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
