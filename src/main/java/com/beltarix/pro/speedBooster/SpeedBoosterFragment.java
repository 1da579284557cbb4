/*
 * Shows the running apps, lets the user tick which ones to stop, and stops them on request. scan()
 * fills the adapter on a background executor, skipping packages that were stopped in the last five
 * minutes. Checking and unchecking items feeds back through the IOptimizableElement callbacks,
 * which keep a running byte total and the button label. clean() stops each selected app, then
 * hands the total to the intermediate screen. Until a clean finishes, the back action either goes
 * back or asks for confirmation, and the answer arrives through the shared exit view model.
 */
package com.beltarix.pro.speedBooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedBoosterFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    public static final String SPEED_BOOSTER_ACTION_TYPE = "beltarix.pro.SPEED_BOOSTER_ACTION_TYPE";

    /**
     * Milliseconds a stopped package stays hidden from the list: 300000 ms is five minutes.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 300000;
    public static final String CLEANED_PACKAGES = "space.cleaner.speed_booster.cleared_elements";

    private View rootView;

    private TextView cleanupSizeLabel, cleanupMeasuresLabel;
    private TextView elementsSizeLabel;

    /**
     * Sum of totalBytes over the checked elements. It is changed only inside runOnUiThread blocks
     * and reset to 0 at the start of each scan, then passed on as the freed size after cleaning.
     */
    private AtomicLong cleanupSize = new AtomicLong(0);
    private SharedExitViewModel model;

    /**
     * Does nothing while cleaning runs. Otherwise it goes back at once when leaving is allowed or
     * when the empty view is showing, and in every other case it shows the confirmation modal
     * instead.
     */
    @Override
    public void popBack() {
        if (!isCleaningInProcess()) {
            if (isCanLeave() || elementsEmptyView.getVisibility() != View.GONE) {
                super.popBack();
            } else {
                showOopsExitModal(new OopsExitModalData(
                        getString(R.string.oopsSpeedBoosterMsg),
                        getString(R.string.oopsSpeedBoosterButtonOk),
                        getString(R.string.oopsExitModalButtonCancel),
                        2));
            }
        }
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.SPEED_BOOSTER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {return AdPlacement.SPEED_BOOSTER_NATIVE;}

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {

    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.speedBoosterBoostTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
        Initialize root view
         */
        rootView = inflater.inflate(R.layout.speed_booster_fragment_view, container, false);

        // Leaving stays blocked until the user confirms, cancels, or a clean completes.
        setCanLeave(false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());
        cleanupSizeLabel = rootView.findViewById(R.id.speedBoosterTitleLabel);
        cleanupMeasuresLabel = rootView.findViewById(R.id.speedMeasureTitleLabel);
        elementsSizeLabel = rootView.findViewById(R.id.elementsSizeLabel);

        elementsSizeLabel.setText(Utils.convertHumanReadableBytes(0).toString());

        elementsAdapter = new OptimizableLinearElementsAdapter(this, 0);
        elementsList = rootView.findViewById(R.id.runningAppsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = rootView.findViewById(R.id.runningAppsView);
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> clean());
        cleanButton.setText(getString(R.string.speedBoosterButtonText, 0));

        // The view model is scoped to the activity, so the confirmation modal's answer reaches
        // this fragment as a result code.
        model = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        model.getResultCode().observe(getViewLifecycleOwner(), integer -> {
            if (integer != null) {
                // OK means "clean now", but only while the clean button is enabled. Cancel
                // unblocks leaving first so the popBack that follows goes through instead of
                // showing the modal again.
                if (integer == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled()){
                        clean();
                    }

                } else if (integer == ResultCodes.RESULT_CANCELED.ordinal()){
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        // Scanning starts as soon as the views are wired.
        scan();
        onLoaded();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches listeners, observers and view references before super so nothing keeps the
        // destroyed view hierarchy alive.
        if (cleanButton != null) {
            cleanButton.setOnClickListener(null);
        }

        elementsList = null;
        elementsEmptyView = null;
        elementsView = null;
        if(elementsAdapter != null) {
            elementsAdapter.clear();
        }
        if (model != null) {
            model.getResultCode().removeObservers(getViewLifecycleOwner());
            model = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    /**
     * The label shows the count of checked items, not a byte size, despite the zero-byte text set
     * at creation.
     */
    @Override
    public void onElementAdded(OptimizableElement element) {
        runOnUiThread(() -> elementsSizeLabel.setText(String.format(Locale.US, "%d",
                elementsAdapter.getCheckedItemsCount())));
    }


    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(() -> elementsSizeLabel.setText(String.format(Locale.US, "%d",
                elementsAdapter.getCheckedItemsCount())));
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
        runOnUiThread(() -> {
            // Adds the element's bytes when checked and subtracts them when unchecked. For
            // example, checking 50 MB and then 20 MB gives 70 MB, and unchecking the 50 MB item
            // leaves 20 MB.
            cleanupSize.set(cleanupSize.get() + (isChecked ? element.totalBytes : -element.totalBytes));
            HumanReadableSize humanReadableSize = Utils.convertHumanReadableBytes(cleanupSize.get());
            // The size and its unit go to two labels: the number with two decimals and the unit
            // text beside it.
            cleanupSizeLabel.setText(String.format(Locale.US, "%.2f", humanReadableSize.size));
            cleanupMeasuresLabel.setText(humanReadableSize.measure);

            cleanButton.setText(getString(R.string.speedBoosterButtonText, elementsAdapter.getCheckedItemsCount()));
        });
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    /**
     * Records when a package was stopped, keyed by package name, in a private preferences file.
     * apply() writes asynchronously.
     */
    private void saveAsCleared(Context context, String app, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CLEANED_PACKAGES,
                Context.MODE_PRIVATE).edit();
        editor.remove(app);
        editor.putLong(app, time);
        editor.apply();
    }

    /**
     * Returns 0 for a package never recorded, so 0 + 300000 is below any current time and the
     * package is listed.
     */
    private long getAsClearedTime(Context context, String app) {
        return context.getSharedPreferences(CLEANED_PACKAGES,
                Context.MODE_PRIVATE).getLong(app, 0L);
    }

    @Override
    protected void scan() {
        // Runs on the executor set up by the base class; startScanning() launches it.
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long currentTime = System.currentTimeMillis();
                List<OptimizableElement> elements = Utils.getRunningApps(getContext());

                // Clears the total and the list so a rescan starts from nothing.
                cleanupSize.set(0);
                elementsAdapter.clear();
                for (OptimizableElement element : elements) {
                    // Hides a package until five minutes after it was recorded. If it was stopped
                    // at time t, a scan at t + 200000 skips it, and one at t + 300001 shows it
                    // again.
                    if ((getAsClearedTime(getContext().getApplicationContext(), element.key)
                            + APP_CLEANED_STATE_TIMEOUT) < currentTime) {
                        elementsAdapter.addItem(element);
                    }

                    // The interruption check comes after each add, so a stopped scan keeps the
                    // elements already added.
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
        // Records the clean time and sends an analytics event before the work starts.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.SPEED_BOOSTER);
        YandexMetrica.reportEvent("Clean_Group", "{\"Speed_Boost_Clean\":\"Clicked\"}");

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long currentTime = System.currentTimeMillis();
                ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    am.killBackgroundProcesses(element.key);
                    // A non-zero Integer tag is treated as a process id, which gets a kill signal,
                    // a killProcess call and a second killBackgroundProcesses. A missing or zero
                    // tag instead records the package as cleared, which hides it from scans for
                    // five minutes.
                    if (element.tag instanceof Integer && ((Integer) element.tag) != 0) {
                        // signal 9 is SIGKILL
                        android.os.Process.sendSignal((Integer) element.tag, android.os.Process.SIGNAL_KILL);
                        android.os.Process.killProcess((Integer) element.tag);
                        am.killBackgroundProcesses(element.key);
                    } else {
                        saveAsCleared(getContext().getApplicationContext(), element.key, currentTime);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Leaving is allowed once cleaning is done. The intermediate screen receives the
                // byte total gathered while items were checked.
                setCanLeave(true);
                showIntermediateFragment(new IntermediateFragmentData(
                        "",
                        1,
                        "speed_boost.json",
                        cleanupSize.get(),
                        true,
                        adMobUnitID(),
                        adMobNativeUnitID(),
                        R.drawable.speed_booster_complete_icon,
                        new CompletionFragmentData(R.drawable.speed_booster_complete_icon,
                                getString(R.string.speedBoosterTitle),
                                getString(R.string.speedBoosterCompleteTitle))
                ));
            }
        };
        startCleaning();
    }
}
