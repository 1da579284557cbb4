/*
 * Screen that finds groups of duplicate images through a bound finder service, lists them with all
 * but the last image of each group preselected, and deletes the selected files. searchDuplicates
 * is the shared entry point. The static check and reminder builders call it to count reclaimable
 * images, while scan calls it from a FragmentExecutor and turns each group into DuplicatesElement
 * rows fed to DuplicatesAdapter. Each checked-state change of an element goes through
 * elementCheckedStateListener, which keeps the selected count and byte total and refreshes the
 * header and clean button on the UI thread. clean walks the adapter's selected elements and
 * deletes their files.
 */
package com.beltarix.pro.duplicatedPhotos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaldarex.duplicatesfinder.model.entity.GroupingResult;
import com.zaldarex.duplicatesfinder.model.entity.ImageModel;
import com.zaldarex.duplicatesfinder.service.DuplicateFinderService;
import com.zaldarex.duplicatesfinder.service.IDuplicatesFinderService;
import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import notifications.InfoFactory;
import notifications.NotificationInfo;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DuplicatedPhotosFragment extends FragmentWrapper<DuplicatesAdapter> {

    /**
     * Set by the service connection inside searchDuplicates and reset to null before that method
     * returns; being static, it is shared by every caller, which is why searchDuplicates is
     * synchronized.
     */
    private static DuplicateFinderService duplicatesFinderService;
    /**
     * Running totals of checked elements and their bytes, reset by scan before each search and
     * changed only through elementCheckedStateListener.
     */
    private volatile AtomicInteger selectedCounter = new AtomicInteger(0);
    private volatile AtomicLong selectedSize = new AtomicLong(0);

    private TextView selectedCounterView;
    private TextView selectedSizeView;
    private TextView loadingTicker;

    private View rootView;

    /**
     * Adds or subtracts one element and its size: checking a 2048-byte file while three are
     * selected gives a count of 4 and the old total plus 2048, and unchecking reverses it. The
     * text views and button are then refreshed on the UI thread from the current totals.
     */
    private DuplicatesElement.CheckedStateListener elementCheckedStateListener = (element, isChecked) -> {
        selectedCounter.set(selectedCounter.get() + ((isChecked) ? 1 : -1));
        selectedSize.set(selectedSize.get() + ((isChecked) ? element.size : -element.size));
        runOnUiThread(() -> {
            selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
            selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());
            cleanButton.setText(getString(R.string.duplicatedPhotosButtonText, selectedCounter.get()));
        });
    };

    /**
     * Builds reminder data whose getDescription() runs a full duplicate search. The ticker is null
     * when the reclaimable size is zero.
     */
    public static InfoFactory getStaticNotificationDataInterface() {
        return context -> new NotificationInfo(NotificationType.DUPLICATED_PHOTOS,
                context.getResources().getDrawable(R.drawable.photos_icon),
                context.getString(R.string.duplicatedPhotosNotificationTitle),
                "", context.getString(R.string.duplicatedPhotosNotificationButton)) {
            @Override
            public String getDescription() {
                long size = 0;
                int elementsCount = 0;

                for (GroupingResult result : searchDuplicates(context, null)) {
                    List<ImageModel> models = result.getDuplicates();

                    // Stops one short of the end so the last image of each group is kept: a group
                    // with sizes 10, 20 and 30 adds 2 to the count and 30 to the size.
                    for (int i = 0; i < models.size() - 1; i++) {
                        ++elementsCount;
                        size += models.get(i).getImageSize();
                    }
                }

                return (size == 0) ? null : context.getString(R.string.duplicatedPhotosNotificationTicker, elementsCount, Utils.convertHumanReadableBytes(size));
            }
        };
    }

    /**
     * Runs a full, blocking duplicate search and sums the images a clean would remove, using the
     * same keep-the-last rule as the reminder. Returns null when the total size is zero, even if
     * some zero-byte duplicates were counted.
     */
    public static DuplicatedPhotosData check(Context context) {
        long size = 0;
        int elementsCount = 0;

        for (GroupingResult result : searchDuplicates(context, null)) {
            List<ImageModel> models = result.getDuplicates();

            for (int i = 0; i < models.size() - 1; i++) {
                ++elementsCount;
                size += models.get(i).getImageSize();
            }
        }

        return (size == 0) ? null :
                new DuplicatedPhotosData(Utils.convertHumanReadableBytes(size), elementsCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this screen's clean type through OptimizerUtils each time the view is created,
        // before any scan result exists.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.DUPLICATED_PHOTOS);

        rootView = inflater.inflate(R.layout.duplicated_photos_fragment_view, container, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        selectedCounterView = rootView.findViewById(R.id.selectedElementsCounter);
        // The header starts at zero to match the counters that scan resets in onPreExecute.
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));

        selectedSizeView = rootView.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());

        elementsAdapter = new DuplicatesAdapter(getActivity());

        elementsList = rootView.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        elementsList.setAdapter(elementsAdapter);

        elementsView = rootView.findViewById(R.id.elementsView);
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingTicker = rootView.findViewById(R.id.loadingTicker);
        loadingTicker.setText(getString(R.string.duplicatedPhotosTickerText, 0, 0));

        TextView checkingSwitcherDescription = rootView.findViewById(R.id.checkingSwitcherDescription);
        SwitchCompat checkingSwitcher = rootView.findViewById(R.id.checkingSwitcher);
        // Turning the switch on re-checks only elements the user had left checked, and turning it
        // off unchecks all of them. Each real change reaches elementCheckedStateListener, so the
        // totals stay in step.
        checkingSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ((DuplicatesAdapter) elementsAdapter).changeSelectionForItems(isChecked);
            checkingSwitcherDescription.setText(getString(isChecked ?
                    R.string.duplicatedPhotosUncheckTitle : R.string.duplicatedPhotosCheckTitle));
        });

        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());
        cleanButton.setText(getString(R.string.duplicatedPhotosButtonText, 0));

        // All views and the adapter must be bound first, because the scan's pre-execute and
        // progress callbacks write to loadingTicker and elementsAdapter.
        scan();
        onLoaded();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the click listener and view references so this fragment no longer reaches the
        // destroyed view hierarchy; the adapter is emptied before the superclass runs.
        if (cleanButton != null) {
            cleanButton.setOnClickListener(null);
        }
        elementsList = null;
        elementsEmptyView = null;
        elementsView = null;
        if (elementsAdapter != null) {
            elementsAdapter.clear();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.duplicatedPhotosBoostTitle);
    }

    @Override
    protected boolean isCleanOnImmediateStartup() {
        return false;
    }

    @Override
    protected InfoFactory getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.DUPLICATED_PHOTOS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.DUPLICATED_PHOTOS_NATIVE;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void scan() {
        // Pre-execute clears the totals and the list so a rescan starts from zero; post-execute
        // hides the progress ticker.
        scanningExecutor = new FragmentExecutor() {
            @Override
            protected void onPreExecute() {
                loadingTicker.setVisibility(View.VISIBLE);
                selectedCounter.set(0);
                selectedSize.set(0);
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                // Finder progress is posted to the UI thread before it touches the ticker, as are
                // all view changes made from this executor.
                for (GroupingResult result :
                        searchDuplicates(getContext(), (progress, max) ->
                                runOnUiThread(() -> loadingTicker.setText(
                                        getString(R.string.duplicatedPhotosTickerText, progress, max))))) {
                    List<ImageModel> models = result.getDuplicates();
                    List<DuplicatesElement> elements = new ArrayList<>();

                    for (int i = 0; i < models.size(); i++) {
                        // Every image but the last starts checked, so a group of three yields
                        // checked, checked, unchecked.
                        DuplicatesElement element = new DuplicatesElement(
                                models.get(i).getPath(), models.get(i).getImageSize(),
                                models.get(i).getCreationDate(), i != models.size() - 1);
                        element.setOnCheckedChangeListener(elementCheckedStateListener);
                        elements.add(element);
                        // The constructor does not fire the listener, so preselected elements are
                        // counted here by posting a change to the UI thread. A group of three adds
                        // 2 to the counter this way.
                        if (element.isChecked()) {
                            runOnUiThread(() -> elementCheckedStateListener.onChanged(element, true));
                        }

                        // Breaking here still lets the partly built group be added below, before
                        // the outer check returns.
                        if (isInterrupted()) {
                            break;
                        }
                    }

                    // The group is labelled with the creation date of its last, unchecked image.
                    elementsAdapter.addElement(new DuplicatesAdapter.DuplicatesElementsGroup(elements.get(elements.size() - 1).creationDate, elements));

                    if (isInterrupted()) {
                        return;
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                loadingTicker.setVisibility(View.GONE);
            }
        };
        startScanning();
    }

    @Override
    protected void clean() {
        // Reports the button press as an AppMetrica event before deletion starts.
        YandexMetrica.reportEvent("Clean_Group", "{\"Duplicated_Photo_Clean\":\"Clicked\"}");

        cleaningExecutor = new FragmentExecutor() {

            @Override
            public void onExecute() {
                // Deletes the files of every checked element across all groups. A failed delete is
                // only logged, so the remaining deletes still run.
                for (DuplicatesElement element : ((DuplicatesAdapter) elementsAdapter).getSelectedElements()) {
                    if (!new File(element.path).delete()) {
                        Logger.get().writeLog(this, LogLevel.WARNING,
                                String.format(Locale.US, "An error occurred while deleting %s file", element.path));
                    }

                    if (isInterrupted()) {
                        return;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // After deleting, the list is emptied rather than rescanned, and then the
                // completion screen is shown.
                elementsAdapter.clear();
                showCompletionFragment(new CompletionFragmentData(
                        R.drawable.speed_booster_complete_icon,
                        getString(R.string.duplicatedPhotosTitle),
                        getString(R.string.duplicatedPhotosCompleteTitle)));
            }
        };
        startCleaning();
    }

    /**
     * Binds DuplicateFinderService, starts a search and blocks the calling thread until the search
     * reports completion. It then unbinds and returns the groups ordered by their first image's
     * creation date. Returns an empty list if binding is interrupted or the service yields no
     * groups.
     */
    private static synchronized List<GroupingResult> searchDuplicates(Context context, final IDuplicatesFinderProgressListener progressExecutor) {
        // Both semaphores start with no permits, so each acquire waits for the matching callback
        // to release one: the connection releases startingSemaphore and scan completion releases
        // scanningSemaphore.
        final Semaphore startingSemaphore = new Semaphore(0);
        final Semaphore scanningSemaphore = new Semaphore(0);
        List<GroupingResult> results = new ArrayList<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                duplicatesFinderService = ((DuplicateFinderService.LocalBinder) iBinder).getService();
                startingSemaphore.release();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                duplicatesFinderService = null;
            }
        };
        IDuplicatesFinderService finderListener = new IDuplicatesFinderService() {

            @Override
            public void onProgressChanged(int progress, int max) {
                if (progressExecutor != null) {
                    progressExecutor.onFinderProgressChanged(progress, max);
                }
            }

            @Override
            public void onScanningComplete() {
                scanningSemaphore.release();
            }
        };

        if (duplicatesFinderService == null) {
            context.bindService(new Intent(context, DuplicateFinderService.class), connection, Context.BIND_AUTO_CREATE);
            try {
                // The thread waits here until onServiceConnected releases the permit; Android
                // delivers that callback on the main thread. On interruption the binding is undone
                // and the field cleared, so the search is skipped and an empty list is returned.
                startingSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
                try {
                    context.unbindService(connection);
                } catch (Exception unbindError) {
                    Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, unbindError);
                }
                duplicatesFinderService = null;
            }
        }

        if (duplicatesFinderService != null) {
            // The listener is subscribed before findDuplicates so that the completion callback,
            // which releases scanningSemaphore, can reach it.
            duplicatesFinderService.subscribe(finderListener);
            duplicatesFinderService.findDuplicates();

            try {
                // An interrupt while waiting is logged, and the service's current result list is
                // read anyway.
                scanningSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
            }
            List<GroupingResult> duplicatedImages = duplicatesFinderService.getDuplicatedImages();
            if (duplicatedImages != null) {
                // Newest groups first
                Collections.sort(duplicatedImages, (first, second) ->
                        Long.compare(second.getDuplicates().get(0).getCreationDate(),
                        first.getDuplicates().get(0).getCreationDate()));
                results = duplicatedImages;
            }

            try {
                // Unbinding and clearing the field after each search means the next call binds
                // again.
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.get().writeLog(DuplicatedPhotosFragment.class, LogLevel.ERROR, e);
            }

            duplicatesFinderService = null;
        }

        return results;
    }

    @Override
    protected boolean canShowInterstitial() {
        return true;
    }

    @Override
    protected void onRuntimeModeSet(String languageCode) {

    }

    /**
     * Result of check: the human-readable byte total and the number of images a clean would
     * delete.
     */
    public static class DuplicatedPhotosData {

        public HumanReadableSize size;
        public int count;

        public DuplicatedPhotosData(HumanReadableSize size, int count) {
            this.size = size;
            this.count = count;
        }
    }
}
