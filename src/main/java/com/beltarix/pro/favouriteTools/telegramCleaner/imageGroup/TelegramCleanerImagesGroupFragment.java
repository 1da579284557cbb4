/*
 * Shows one group of Telegram images taken from the fragment arguments, split into per-day groups
 * by each file's last-modified date, with every image checked at the start. A single checked-state
 * listener keeps the selected count and byte total in two atomic fields and mirrors them into the
 * header texts and the clean button. Scanning and deleting each run inside a FragmentExecutor's
 * onExecute. After deletion, a result screen reports the bytes freed, and the working layout is
 * restored once the executor finishes.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner.imageGroup;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.favouriteTools.telegramCleaner.Groups;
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

public class TelegramCleanerImagesGroupFragment extends FragmentWrapper<ImagesAdapter> {
    /**
     * Running totals of checked images. The scan loop and later check toggles both change them
     * through elementCheckedStateListener.
     */
    private AtomicInteger selectedCounter = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);

    private TextView selectedCounterView;
    private TextView selectedSizeView;

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.telegram_cleaner_images_group_fragment_view,
                container, false);

        setBackAction(BackAction.POP_BACK);
        v.findViewById(R.id.backButton).setOnClickListener(button -> popBack());

        // The fields outlive the view, and scan() counts every checked image again. Without this
        // reset, a recreated view would show double the totals.
        selectedCounter.set(0);
        selectedSize.set(0);
        selectedCounterView = v.findViewById(R.id.selectedElementsCounter);
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));

        selectedSizeView = v.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());

        elementsAdapter = new ImagesAdapter(getActivity());
        elementsList = v.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        elementsList.setAdapter(elementsAdapter);

        elementsView = v.findViewById(R.id.elementsView);
        elementsEmptyView = v.findViewById(R.id.elementsEmptyView);
        loadingView = v.findViewById(R.id.loadingView);

        TextView checkingSwitchTitle = v.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat switcher = v.findViewById(R.id.checkingSwitcher);
        // The switch applies one state to all items through the adapter. Its caption then offers
        // the opposite action, the uncheck text while checked.
        switcher.setOnCheckedChangeListener((buttonView, isCheck) -> {
            ((ImagesAdapter) elementsAdapter).changeSelectionForItems(isCheck);

            checkingSwitchTitle.setText(getString(isCheck ?
                    R.string.whatsAppCleanerUncheckTitle : R.string.whatsAppCleanerCheckTitle
            ));
        });

        cleanButton = v.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(button -> clean());
        // The button text takes the selected count as its format argument, here 0 until the scan
        // reports checked images.
        cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, 0));


        scan();
        onLoaded();

        return v;
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    /**
     * Adds or subtracts one item and its byte size. For example, checking images of 1000 and 500
     * bytes gives 2 and 1500, and unchecking the 500-byte one gives 1 and 1000. The views are
     * updated through runOnUiThread because the scan loop also calls this.
     */
    private ImagesElement.CheckedStateListener elementCheckedStateListener = (imagesElement, checkedState) -> {
        selectedCounter.addAndGet(checkedState ? 1 : -1);
        selectedSize.addAndGet(checkedState ? imagesElement.size : -imagesElement.size);

        runOnUiThread(() -> {
            selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
            selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());

            cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, selectedCounter.get()));
        });
    };

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Bundle bundle = TelegramCleanerImagesGroupFragment.this.getArguments();
                // Missing arguments are treated as a programming error and throw. A bundle without
                // the element list just ends the scan with nothing added.
                if (bundle == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }

                // Keyed by the midnight Date of each image's day. Date equality compares
                // milliseconds, so all images from one local day share a key.
                Map<Date, ImagesAdapter.ImagesGroup> elements = new HashMap<>();

                List<Parcelable> imagesList = bundle.getParcelableArrayList(Groups.ELEMENTS_KEY);
                if (imagesList == null) {
                    return;
                }

                for (Parcelable element : imagesList) {
                    OptimizableElement img = (OptimizableElement) element;

                    // The element key is used as the file path.
                    File file = new File(img.key);

                    // Images are grouped by the day they were last modified
                    Calendar day = Calendar.getInstance();
                    // Truncates to local midnight in the default time zone. For example, a file
                    // modified at 14:35:12.345 maps to 00:00:00.000 of that same day.
                    day.setTimeInMillis(file.lastModified());
                    day.set(Calendar.HOUR_OF_DAY, 0);
                    day.set(Calendar.MINUTE, 0);
                    day.set(Calendar.SECOND, 0);
                    day.set(Calendar.MILLISECOND, 0);

                    // Size and timestamp are read from the file at scan time, and the trailing
                    // true makes the element start checked.
                    ImagesElement imagesElement = new ImagesElement(
                            file.getAbsolutePath(),
                            file.length(),
                            file.lastModified(),
                            true
                    );
                    imagesElement.setOnCheckedChangeListener(elementCheckedStateListener);

                    // The first image of a day creates the group with a one-item list, and later
                    // images of that day are appended to it.
                    if (!elements.containsKey(day.getTime())) {
                        List<ImagesElement> items = new ArrayList<>();
                        items.add(imagesElement);

                        elements.put(day.getTime(),
                                new ImagesAdapter.ImagesGroup(
                                        day.getTime(),
                                        items
                        ));
                    } else {
                        elements.get(day.getTime()).elements.add(imagesElement);
                    }

                    // Every element starts checked, so each one is counted into the totals here as
                    // it is added.
                    if (imagesElement.isChecked()) {
                        elementCheckedStateListener.onChanged(imagesElement, true);
                    }


                    // Stopping early still hands the groups built so far to the adapter below. A
                    // HashMap gives their values in no set order.
                    if (isInterrupted()) {
                        break;
                    }
                }

                ((ImagesAdapter) elementsAdapter).addAll(elements.values());
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Sums only the files that were actually deleted. This is the figure shown on the result
        // screen.
        AtomicLong cleanedFilesSize = new AtomicLong(0);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (ImagesElement element : ((ImagesAdapter) elementsAdapter).getSelectedElements()) {
                    File file = new File(element.path);

                    // A file that fails to delete stays in the adapter and is left out of the
                    // freed total.
                    if (file.delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.size);
                        ((ImagesAdapter) elementsAdapter).remove(element);
                    }

                    // Interruption stops further deletions, but the files already removed stay
                    // removed.
                    if (isInterrupted()) {
                        return;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Passes the freed byte total both as a raw number and formatted into the
                // completion title. The completion screen gets POP_BACK as an ordinal.
                showIntermediateFragment(new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned),
                        1,
                        "trash_bin.json",
                        cleanedFilesSize.get(),
                        adMobUnitID(),
                        adMobNativeUnitID(),
                        R.drawable.trashcan,
                        new CompletionFragmentData(
                                R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.telegram_cleaner_title),
                                getString(R.string.junkCleaningCompleteTitle,
                                        Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()),
                                false,
                                BackAction.POP_BACK.ordinal()
                        ))
                );
            }

            @Override
            public void onExecutionFinished() {
                // Runs after the cleaning executor ends, switching the fragment back to its
                // working layout.
                TelegramCleanerImagesGroupFragment.this.setWorkingLayout();
            }
        };

        startCleaning();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
