/*
 * Lists running apps as selectable tiles in a three-column grid. On clean, it stores each selected
 * app's package key with a timestamp in private preferences, and later scans skip any app cleaned
 * within the last five minutes. Scanning and cleaning run as FragmentExecutor bodies started by
 * startScanning and startCleaning. The adapter reports additions and check changes back through
 * the IOptimizableElement callbacks, which update the count label and the button text on the UI
 * thread. Leaving is controlled by the canLeave flag: back is ignored while cleaning and asks for
 * confirmation while items are still checked. A finished clean opens the intermediate completion
 * screen.
 */
package com.beltarix.pro.batterySaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.fragmentWrapper.OopsExitModalData;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableCollectionElementAdapter;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

public class BatterySaverFragment extends FragmentWrapper<OptimizableCollectionElementAdapter>
        implements IOptimizableElement {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private final static int APP_CLEANED_STATE_TIMEOUT = 5*60*1000; // 5 minutes
    /**
     * Name of the private preferences file that maps a package key to its last clean time in
     * milliseconds.
     */
    public final static String CLEANED_PACKAGES = "space.cleaner.battery_saver.cleared_elements";
    private final static int ELEMENTS_COLUMN_COUNT = 3;

    private View rootView;
    private TextView cleanupElementsLabel;

    /**
     * Back is ignored while a clean is running. If leaving is not yet allowed and at least one app
     * is checked, the confirmation modal is shown. Otherwise the normal pop happens.
     */
    @Override
    public void popBack() {
        if (!isCleaningInProcess()) {
            if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getCheckedItemsCount() > 0) {
                showOopsExitModal(new OopsExitModalData(getString(R.string.oopsBattarySaverMsg),
                        getString(R.string.oopsBattarySaverButtonOk), getString(R.string.oopsExitModalButtonCancel), 4));
            } else {
                super.popBack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.battery_saver_fragment_view, container, false);
        // Reset on each view creation, so a new visit asks for confirmation again before leaving
        // with checked apps.
        setCanLeave(false);
        rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        cleanupElementsLabel = rootView.findViewById(R.id.batterySaverSize);
        cleanupElementsLabel.setText("0");
        elementsAdapter = new OptimizableCollectionElementAdapter(this);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), ELEMENTS_COLUMN_COUNT);
        // Every position takes one span, so each tile fills one of the three columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        elementsList = rootView.findViewById(R.id.elementsCollection);
        // Adds 4 px above every tile and no other offsets.
        elementsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = 4;
            }
        });
        elementsList.setLayoutManager(manager);
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;

        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());
        cleanButton.setText(getString(R.string.batterySaverButtonText, 0));
        // The activity-scoped result code drives the outcome. RESULT_OK starts a clean only while
        // the button is enabled. RESULT_CANCELED allows leaving and pops back, and because
        // canLeave is now true, popBack skips the modal.
        SharedExitViewModel model = new ViewModelProvider(getActivity()).get(SharedExitViewModel.class);
        model.getResultCode().observe(getViewLifecycleOwner(), integer -> {
            if (integer != null) {
                if (integer == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled()) {
                        clean();
                    }
                } else if (integer == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });
        // The scan is started on each view creation, so the list is rebuilt from the running apps
        // every time the screen is opened.
        scan();
        onLoaded();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (cleanButton != null) {
            // The listener is detached and the view and list references are dropped, so nothing
            // keeps the destroyed view alive through this fragment.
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
    protected AdPlacement adMobUnitID() {
        return AdPlacement.BATTERY_SAVER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.BATTERY_SAVER_NATIVE;
    }

    /**
     * Interstitials are turned off for this screen. Its ads come only through the two placements
     * above, which are passed to the completion screen.
     */
    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {}

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.batterySaverBoostTitle);
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // The label shows the total number of listed apps, not the checked ones. It is posted to
        // the UI thread because the adapter may report additions from the scanning executor.
        runOnUiThread(() -> cleanupElementsLabel.setText(
                String.format(Locale.US, "%d", ((OptimizableCollectionElementAdapter)elementsAdapter).getItemCount())));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(() -> cleanupElementsLabel.setText(
                String.format(Locale.US, "%d", ((OptimizableCollectionElementAdapter)elementsAdapter).getItemCount())));
    }

    @Override
    public void onElementClicked(OptimizableElement element) {}

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checkState) {
        // The button text shows the checked count. For example, checking 2 of 5 listed apps
        // formats the string with 2.
        runOnUiThread(() -> cleanButton.setText(
                getString(R.string.batterySaverButtonText, ((OptimizableCollectionElementAdapter)elementsAdapter).getCheckedItemsCount())));
    }

    /**
     * The package key is removed and then put in the same editor, so the new timestamp is what
     * remains. apply writes to disk asynchronously.
     */
    private void saveAsCleared(Context context, String packageName, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CLEANED_PACKAGES,
                Context.MODE_PRIVATE).edit();
        editor.remove(packageName);
        editor.putLong(packageName, time);
        editor.apply();
    }

    /**
     * Returns 0 for a package that was never cleaned, so that package always passes the timeout
     * check in scan.
     */
    private long getAsClearedTime(Context context, String packageName) {
        return context.getSharedPreferences(CLEANED_PACKAGES,
            Context.MODE_PRIVATE).getLong(packageName, 0);
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long current = System.currentTimeMillis();
                for (OptimizableElement e : Utils.getRunningApps(getContext())) {
                    long lastClearedTime = getAsClearedTime(getContext(), e.key);
                    // Example: an app cleaned at t = 1000000 is skipped until the current time
                    // passes 1300000. A never-cleaned app has 0 + 300000, which is earlier than
                    // any real current time, so it is always listed.
                    if (lastClearedTime + APP_CLEANED_STATE_TIMEOUT < current) {
                        ((OptimizableCollectionElementAdapter) elementsAdapter).addItem(e);
                    }
                    // Interruption is checked after each app is handled, so at most the current
                    // app is added after a stop is requested.
                    if (isInterrupted()) {
                        break;
                    }
                }
            }
        };
        startScanning();
    }

    @Override
    protected void clean() {
        // The last-clean time for the battery saver is recorded when Clean is pressed, before any
        // app is processed.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.BATTERY_SAVER);
        YandexMetrica.reportEvent("Clean_Group", "{\"Battery_Saver\":\"Clicked\"}");
        cleaningExecutor = new FragmentExecutor() {

            @Override
            public void onExecute() {
                long clearedTime = System.currentTimeMillis();
                // All selected apps share one timestamp, so they become eligible for the list
                // again at the same moment.
                for (OptimizableElement element : ((OptimizableCollectionElementAdapter)elementsAdapter).getSelectedElements()) {
                    saveAsCleared(getContext(), element.key, clearedTime);
                    if (isInterrupted()) {
                        // An interrupted clean keeps leaving blocked, so back still asks for
                        // confirmation.
                        setCanLeave(false);
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Leaving is allowed before the completion screen opens, so the pop that follows
                // this screen is not stopped by the confirmation modal.
                setCanLeave(true);
                showIntermediateFragment(new IntermediateFragmentData("", 0,
                        "battery.json", -1, false, adMobUnitID(), adMobNativeUnitID(), R.drawable.battery_saver_complete_icon,
                        new CompletionFragmentData(R.drawable.battery_saver_complete_icon, getString(R.string.batterySaverTitle),
                            getString(R.string.batterySaverCompleteTitle))));
            }
        };
        startCleaning();
    }
}
