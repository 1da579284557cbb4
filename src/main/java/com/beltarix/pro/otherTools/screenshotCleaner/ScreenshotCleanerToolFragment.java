/*
 * Finds jpg, jpeg and png screenshots in Pictures/Screenshots and Screenshots under DCIM on
 * external storage, groups them by the day they were last modified, and deletes the ones that are
 * checked. scan() builds a scanning executor that collects non-empty paths, wraps each one in an
 * ImagesElement that starts checked, places it in an ImagesAdapter.ImagesGroup keyed by local
 * midnight, and adds the groups to the adapter. One shared checked-state listener keeps a running
 * count and byte total and pushes both, plus the clean button text, to the screen. clean() deletes
 * the selected files, removes them from the adapter and from the path list, and passes the freed
 * total to the intermediate screen. onCreateView also marks this tool as used in the
 * activity-scoped AllToolsViewModel.
 */
package com.beltarix.pro.otherTools.screenshotCleaner;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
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
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup.ImagesAdapter;
import com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup.ImagesElement;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.fragmentWrapper.OopsExitModalData;
import com.beltarix.pro.utils.Utils;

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

public class ScreenshotCleanerToolFragment extends FragmentWrapper<ImagesAdapter> {

    /**
     * Labels for how many screenshots are checked and their combined size.
     */
    private TextView selectedCounterView;
    private TextView selectedSizeView;

    /**
     * Running totals that start at zero and change only through elementCheckedStateListener.
     */
    private AtomicInteger selectedCounter = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);

    private AllToolsViewModel toolUsedModel;

    @Override
    public boolean isSwipeEnabled() {
        // Swiping is disabled for this fragment.
        return false;
    }

    @Override
    public void popBack() {
        if (isCleaningInProcess()) return;

        // A null or empty adapter, or an exit already allowed, pops at once; otherwise the exit
        // modal is shown.
        if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getItemCount() > 0) {
            this.showOopsExitModal(new OopsExitModalData(getString(R.string.oopsTallaLiaMsg), getString(R.string.oopsTallaLiaButtonOk), getString(R.string.oopsExitModalButtonCancel), 1));
        } else {
            super.popBack();
        }
    }

    private View rootView;

    /**
     * Each check adds one and the element's size, and each uncheck subtracts them. For example,
     * checking 2 MB and 3 MB and then unchecking the 2 MB leaves 1 and 3 MB. The labels are
     * updated through runOnUiThread because the scan executor's onExecute also calls this
     * listener.
     */
    private ImagesElement.CheckedStateListener elementCheckedStateListener = (element, checked) -> {
        this.selectedCounter.set(this.selectedCounter.get() + (checked ? 1 : -1));
        this.selectedSize.set(this.selectedSize.get() + (checked ? element.size : -element.size));

        runOnUiThread(() -> {
            this.selectedCounterView.setText(String.format(Locale.US, "%d", this.selectedCounter.get()));
            this.selectedSizeView.setText(Utils.convertHumanReadableBytes(this.selectedSize.get()).toString());
            this.cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, this.selectedCounter.get()));
        });
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.whatsapp_cleaner_images_group_fragment_view, container, false);

        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> { popBack(); });

        ((TextView)rootView.findViewById(R.id.fragmentTitle)).setText(getString(R.string.screenshot_cleaner_title));

        this.selectedCounterView = rootView.findViewById(R.id.selectedElementsCounter);
        // The counter, size and button text all start at zero until the scan reports checked
        // elements.
        this.selectedCounterView.setText(String.format(Locale.US, "%d", 0));
        this.selectedSizeView = rootView.findViewById(R.id.selectedSize);
        this.selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());

        this.elementsAdapter = new ImagesAdapter(getActivity());
        this.elementsList = rootView.findViewById(R.id.elementsCollection);
        this.elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        this.elementsList.addItemDecoration(itemDecoration);
        this.elementsList.setAdapter(this.elementsAdapter);

        this.elementsView = rootView.findViewById(R.id.elementsView);
        this.elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        this.loadingView = rootView.findViewById(R.id.loadingView);

        TextView checkingSwitcherDescription = rootView.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat checkingSwitcher = rootView.findViewById(R.id.checkingSwitcher);
        // The switch checks or unchecks every item through the adapter, then swaps its description
        // between the uncheck and check titles.
        checkingSwitcher.setOnCheckedChangeListener((button, checked) -> {
            ((ImagesAdapter) this.elementsAdapter).changeSelectionForItems(checked);
            checkingSwitcherDescription.setText(getString(checked ? R.string.whatsAppCleanerUncheckTitle : R.string.whatsAppCleanerCheckTitle));
        });

        this.cleanButton = rootView.findViewById(R.id.cleanButton);
        this.cleanButton.setOnClickListener(view -> clean());
        this.cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, 0));

        // Customize OOPS event
        SharedExitViewModel exitViewModel = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        // Same exit handling as back: OK cleans if the button is enabled, and CANCELED allows
        // leaving and pops.
        exitViewModel.getResultCode().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled()) {
                        clean();
                    }
                } else if (result == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        // The scan starts first; the tool is then marked used in the activity-scoped model with
        // false as the second argument.
        scan();
        onLoaded();
        this.toolUsedModel = new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);
        toolUsedModel.setToolUsed(AllToolsID.SCREENSHOT_CLEANER, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only rootView is released here before the base class handles the rest.
        rootView = null;

        super.onDestroyView();
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    /**
     * The scanned paths, assigned in scan() and shrunk in clean() as each deletion succeeds.
     */
    private ArrayList<String> elements;

    @Override
    protected void scan() {
        this.scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Without mounted external storage the scan adds nothing, so the adapter stays
                // empty.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return;

                ArrayList<String> filesPath = new ArrayList<>();

                // Screenshots may be stored under Pictures/Screenshots or DCIM/Screenshots
                for (File file : searchScreenshotsInDirectory(new File(Environment.getExternalStorageDirectory(), File.separator +  Environment.DIRECTORY_PICTURES + File.separator + "Screenshots"))) {
                    // Any exception from reading a file's length skips that file. An interrupt
                    // ends this loop, and the DCIM loop below checks again after its first file.
                    try {
                        if (file.length() > 0) {
                            // Add only files with not empty size
                            filesPath.add(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        // not valid file, do nothing
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }

                // Same filtering for the DCIM screenshots folder, appended to the same path list.
                for (File file : searchScreenshotsInDirectory(new File(Environment.getExternalStorageDirectory(), File.separator + Environment.DIRECTORY_DCIM + File.separator + "Screenshots"))) {
                    try {
                        if (file.length() > 0) {
                            // Add only files with not empty size
                            filesPath.add(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        // not valid file, do nothing
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }

                // Group screenshots by the day they were last modified
                Map<Date, ImagesAdapter.ImagesGroup> sortedImages = new HashMap<>();
                elements = filesPath;
                for (String filePath : elements) {
                    File file = new File(filePath);
                    // The calendar is cut to local midnight, so files changed at 09:10 and 14:30
                    // on the same day share one Date key.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(file.lastModified());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The listener is attached only after construction, so an element that starts
                    // checked is counted by calling the listener directly below. For example, ten
                    // checked screenshots totalling 20 MB set the counter to 10 and the size to 20
                    // MB.
                    ImagesElement currentElement = new ImagesElement(file.getAbsolutePath(), file.length(), file.lastModified(), true);
                    currentElement.setOnCheckedChangeListener(elementCheckedStateListener);

                    // A day already in the map gets the element added to its group; a new day gets
                    // a group holding its date and this single element.
                    if (sortedImages.containsKey(calendar.getTime())) {
                        ImagesAdapter.ImagesGroup currentGroup = sortedImages.get(calendar.getTime());
                        if (currentGroup != null) {
                            currentGroup.elements.add(currentElement);
                        }
                    } else {
                        List<ImagesElement> initialElements = new ArrayList<>();
                        initialElements.add(currentElement);
                        sortedImages.put(calendar.getTime(), new ImagesAdapter.ImagesGroup(calendar.getTime(), initialElements));
                    }

                    if (currentElement.isChecked()) {
                        elementCheckedStateListener.onChanged(currentElement, true);
                    }

                    // Breaking here still adds the groups built so far; they arrive in
                    // HashMap.values() order, not in date order.
                    if (isInterrupted()) {
                        break;
                    }
                }

                ((ImagesAdapter)elementsAdapter).addAll(sortedImages.values());
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Atomic so the anonymous executor can add to a captured, effectively final local.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        this.cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // A successful delete adds the element's size, removes it from the adapter and
                // removes its path from elements. A failed delete leaves it listed. The interrupt
                // check comes after each file.
                for (ImagesElement element : ((ImagesAdapter)elementsAdapter).getSelectedElements()) {
                    File toRemove = new File(element.path);
                    if (toRemove.delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.size);
                        ((ImagesAdapter)elementsAdapter).remove(element);
                        elements.remove(element.path);
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Shows the intermediate screen with the freed total, the ad placements and the
                // completion text built from that total.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned), 1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.screenshot_cleaner_title), getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()))));
            }

            @Override
            public void onExecutionFinished() {
                // Returns to the working layout once the cleaning execution has finished.
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    /**
     * Returns only regular files directly inside dir whose path ends in .jpg, .jpeg or .png; the
     * match is case-sensitive, so shot.PNG is left out. A missing directory or a null listFiles
     * result gives an empty list.
     */
    private static List<File> searchScreenshotsInDirectory(File dir) {
        if (!dir.isDirectory()) {
            return Collections.emptyList();
        }

        File[] results = dir.listFiles(pathName -> pathName.isFile() && (pathName.getPath().endsWith(".jpg") || pathName.getPath().endsWith(".jpeg") || pathName.getPath().endsWith(".png")));
        if (results == null) {
            return Collections.emptyList();
        }

        return Arrays.asList(results);
    }

    @Override
    protected void onRuntimeModeSet(String mode) {
    }

    @Override
    public String getBoostTitle(Context context) {
        // This tool supplies no boost title.
        return null;
    }
}
