/*
 * Shows a CPU cooler screen that reads a temperature and lists optimizable apps, then stores a
 * lowered temperature when the user cools. onCreateView builds the views and starts scan(), whose
 * background task fills the adapter and sets cpuTemperature before onFinish draws the reading and
 * four app icons. runCleaningFlow derives the cooled value from that reading and saves it with a
 * timestamp in shared preferences. getCPUTemperature, shared by the screen, the notification
 * factory and getTemperatureData, returns the saved value while the cooling window is open and
 * otherwise reads the battery. Leaving is blocked behind a confirm dialog until a clean finishes
 * or the dialog is cancelled.
 */
package com.beltarix.pro.tallaRix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.beltarix.pro.nDaysPlan.dbModule.NDaysPlanDB;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearMiniElementsAdapter;
import com.beltarix.pro.utils.OptimizerUtils;
import com.yandex.metrica.YandexMetrica;

import analytics.revenue.AdPlacement;
import app.analytics.AppHelper;
import app.cleanup3.InteractionWithNDaysDBVM;
import app.cleanup3.PlanDetailViewModelFactory;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;
import notifications.InfoFactory;
import notifications.NotificationInfo;

import java.util.Locale;

/**
 * CPU cooler: shows the battery temperature and the running apps; "cooling" saves a 30% lower
 * temperature that stands for the reading during the next five minutes.
 */
public class TallaRixFragment extends CleaningFragment<OptimizableLinearMiniElementsAdapter> implements IOptimizableElement {
    /**
     * Preference keys for the cooled reading and the time it was saved, both kept in the
     * COOLING_DATA preferences file; saveAsCooled writes them together and the two getters read
     * them back.
     */
    private static final String CPU_TEMPERATURE_KEY = "lastCooledCPUTemperature";
    private static final String COOLING_TIME_KEY = "lastCoolingTime";
    private static final String COOLING_DATA = "space.cleaner.cpu_cooler.cooling_time";
    private TextView temperatureLabel;
    private TextView temperatureDescriptionLabel;
    private ImageView packImage1;
    private ImageView packImage2;
    private ImageView packImage3;
    private ImageView packImage4;
    private TextView elementsCountLabel;
    private View rootView;
    private CounterViewModel viewModel;
    /**
     * Written by the scan task's doWork and read by its onFinish and by runCleaningFlow; it stays
     * 0 until a scan has run.
     */
    private int cpuTemperature = 0;
    /**
     * Length of the cooling window in milliseconds, added to the saved cooling time in
     * getCPUTemperature.
     */
    private static final int COOLING_TIMEOUT = 300000; //5min

    @Override
    public void navigateBack() {
        // Back presses are ignored while a clean is running.
        if (isCleaning()) {
            return;
        }

        // Dismissable is false from onCreateView until a clean finishes or the observer in
        // onCreateView sees RESULT_CANCELED, which sets it to true and calls back here so this
        // check passes.
        if (!isDismissable()) {
            showDialog(new ConfirmDialogData(
                    getString(R.string.oopsTallaRixMsg), getString(R.string.oopsTallaRixButtonOk),
                    getString(R.string.oopsExitModalButtonCancel),
                    3));

            return;
        }

        super.navigateBack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cpu_cooler_fragment, container, false);

        // Starting non-dismissable makes a back press before cooling show the confirm dialog
        // instead of leaving.
        setDismissable(false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> navigateBack());

        temperatureLabel = rootView.findViewById(R.id.temperatureLabel);
        // Placeholder reading of 0 and its description until the scan's onFinish replaces them.
        temperatureLabel.setText(String.format(Locale.US, "%d", 0));

        temperatureDescriptionLabel = rootView.findViewById(R.id.descriptionLabel);
        temperatureDescriptionLabel.setText(getTemperatureDescription(0));

        adapter = new OptimizableLinearMiniElementsAdapter(this);

        recyclerView = rootView.findViewById(R.id.elementsList);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.dotted_separator));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);

        resultsView = rootView.findViewById(R.id.elementsView);

        packImage1 = rootView.findViewById(R.id.elementsPackImage1);
        packImage2 = rootView.findViewById(R.id.elementsPackImage2);
        packImage3 = rootView.findViewById(R.id.elementsPackImage3);
        packImage4 = rootView.findViewById(R.id.elementsPackImage4);

        elementsCountLabel = rootView.findViewById(R.id.elementsCountLabel);
        elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, 0));

        emptyView = rootView.findViewById(R.id.elementsEmptyView);

        progressView = rootView.findViewById(R.id.loadingView);

        actionButton = rootView.findViewById(R.id.cleanButton);
        actionButton.setOnClickListener(view -> runCleaningFlow());

        // The modal's answer comes back as an ordinal of ResultCode. OK starts a clean only if
        // the button is enabled, and CANCELED allows leaving and then goes back.
        viewModel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
        // The model comes from the activity, so this observer runs while the view lifecycle is
        // alive and is removed in onDestroyView.
        viewModel.getResultCode().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }

            if (result == ResultCode.RESULT_OK.ordinal()) {
                // A disabled button means no clean may start, so an OK answer is ignored then.
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (result == ResultCode.RESULT_CANCELED.ordinal()) {
                setDismissable(true);
                navigateBack();
            }
        });

        // The scan sets cpuTemperature, which the clean later uses as the value to lower.
        scan();
        handleRuntimeMode();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Listener, views, adapter items and observer are released before super.onDestroyView; the
        // observer is removed from the view lifecycle owner while it is still available.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }

        recyclerView = null;
        emptyView = null;
        resultsView = null;

        if (adapter != null) {
            adapter.clear();
        }
        if (viewModel != null) {
            viewModel.getResultCode().removeObservers(getViewLifecycleOwner());
            viewModel = null;
        }

        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // The isAdded guard skips the label update for adapter callbacks that arrive when the
        // fragment is not attached; the count always comes from the adapter, so adds and removes
        // share one formula.
        if (isAdded()) {
            elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, adapter.getItemCount()));
        }
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        if (isAdded()) {
            elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, adapter.getItemCount()));
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
    }

    /**
     * Title, icon and button text are fixed when the info is built, but getDescription reads the
     * temperature and app list each time it is called.
     */
    public static InfoFactory createNotificationFactory() {
        return context -> new NotificationInfo(NotificationType.CPU_COOLER, context.getResources().getDrawable(R.drawable.thermo_icon),
                context.getString(R.string.tallaRixNotificationTitle), "", context.getString(R.string.tallaRixNotificationButton)) {
            @Override
            public String getDescription() {
                long cpuTemperature = getCPUTemperature(context);
                long appsCount = AppHelper.getOptimizableApps(context).size();

                // Returns null when no apps are found or the reading is under 50, so 49 gives null
                // and 50 with three apps gives a text.
                if (appsCount == 0 || cpuTemperature < 50) {
                    return null;
                }

                return context.getString(R.string.tallaRixNotificationTicker, appsCount, cpuTemperature);
            }
        };
    }

    /**
     * Plain holder for the app count and temperature returned by getTemperatureData.
     */
    public static class TallaRixData {
        public long appsCount;
        public long temperature;

        public TallaRixData(long appsCount, long temperature) {
            this.appsCount = appsCount;
            this.temperature = temperature;
        }
    }

    public static TallaRixData getTemperatureData(Context context) {
        long cpuTemperature = getCPUTemperature(context);
        long appsCount = AppHelper.getOptimizableApps(context).size();

        // Uses a threshold of 60, higher than the notification's 50, so a reading of 55 with apps
        // present returns null here but gives a notification description.
        if (appsCount == 0 || cpuTemperature < 60) {
            return null;
        }

        return new TallaRixFragment.TallaRixData(appsCount, cpuTemperature);
    }

    @Override
    protected InfoFactory getNotificationFactory() {
        return createNotificationFactory();
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.CPU_COOLER_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void onRuntimeMode(String mode) {

    }

    private void scan() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // The list is cleared first so a repeated scan does not append to earlier results.
                adapter.clear();
                cpuTemperature = getCPUTemperature(getContext());

                // Cancellation is checked after each add, so at most one more app is added once
                // the scan is stopped.
                for (OptimizableElement element : AppHelper.getOptimizableApps(getContext())) {
                    adapter.addItem(element);

                    if (isCancelled()) {
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                temperatureLabel.setText(String.format(Locale.US, "%d", cpuTemperature));
                temperatureDescriptionLabel.setText(getTemperatureDescription(cpuTemperature));
                // Only the first four apps get icons; a null element clears that image, so with
                // two apps the last two images are empty.
                OptimizableElement item1 = adapter.getElementAt(0);
                OptimizableElement item2 = adapter.getElementAt(1);
                OptimizableElement item3 = adapter.getElementAt(2);
                OptimizableElement item4 = adapter.getElementAt(3);

                packImage1.setImageDrawable(item1 != null? item1.icon : null);
                packImage2.setImageDrawable(item2 != null? item2.icon : null);
                packImage3.setImageDrawable(item3 != null? item3.icon : null);
                packImage4.setImageDrawable(item4 != null? item4.icon : null);
            }
        };

        startScanning();
    }

    @Override
    protected void runCleaningFlow() {
        // Records the clean check and reports an analytics event before any work starts.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.CPU_COOLER);
        YandexMetrica.reportEvent("Clean_Group", "{\"CPU_Cooler_Clean\":\"Clicked\"}");
        // As the battery saver does for its action, cooling earns the plan's CPU cooler reward.
        if (requireActivity().getApplication() instanceof Application) {
            NDaysPlanDB db = ((Application) requireActivity().getApplication()).getDatabase();
            new ViewModelProvider(requireActivity(), new PlanDetailViewModelFactory(db.totalInfoDao(), db.nDaysPlanDao(), db.appRepository(), db.dayListRepository()))
                    .get(InteractionWithNDaysDBVM.class).getIntents().offer(new InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(3));
        }

        // Worked example: 40 gives ceil(40 - 12.0) = 28, and 35 gives ceil(24.5) = 25, which is
        // kept; 30 gives 21, which is under 25, so 30 is used instead.
        int cooledCPUTemperature = (int) Math.ceil(cpuTemperature - cpuTemperature * 0.3); //30% decrease
        if (cooledCPUTemperature < 25) {
            // keep the current value when lowering it would drop below 25
            cooledCPUTemperature = cpuTemperature;
        }

        // Copied to a final local so the task callbacks can capture it.
        final int finalCooledCPUTemperature = cooledCPUTemperature;

        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Only the save runs in the background; the completion screen is built in onFinish
                // from the same final value.
                saveAsCooled(getContext(), System.currentTimeMillis(), finalCooledCPUTemperature);
            }

            @Override
            public void onFinish() {
                // Finishing a clean makes the screen dismissable, so navigateBack no longer asks
                // for confirmation.
                setDismissable(true);
                CompletionFragmentData data = new CompletionFragmentData(R.drawable.cpu_cooler_complete_icon,
                        getString(R.string.tallaRixTitle), String.format(Locale.US, "%d", finalCooledCPUTemperature));
                data.message = getString(R.string.tallaRixMeasureLabel);
                data.comment = getString(R.string.tallaRixCompleteTitle, getTemperatureDescription(finalCooledCPUTemperature));
                // The completion arguments carry the cooled value and two ad placements, the fixed
                // CPU_COOLER and the native one from createCompletionData.
                showNotificationCompletion(new CompletionArgs(getString(R.string.intermediate_cooling_desc),
                        0, "cooler.json", finalCooledCPUTemperature, AdPlacement.CPU_COOLER, createCompletionData(),
                        R.drawable.cpu_cooler_complete_icon, data, "cpu_cooler"));
            }
        };

        startCleaning();
    }

    /**
     * Bands: under 50 is normal, 50 to 74 is high and 75 or more is extreme, so 49, 50 and 75 each
     * fall in a different band.
     */
    private String getTemperatureDescription(int temperature) {
        if (temperature < 50) {
            return getString(R.string.temperatureNormal);
        }

        if (temperature < 75) {
            return getString(R.string.temperatureHigh);
        }

        return getString(R.string.temperatureExtremal);
    }

    private static int getCPUTemperature(Context context)
    {
        // A saved time of 0, the default when no cooling was ever saved, puts the window far in
        // the past, so the battery is read; with a save made two minutes ago the saved value is
        // returned.
        if (getAsCooledTime(context) + COOLING_TIMEOUT > System.currentTimeMillis()) { //cooling...
            return getLastTemperature(context);
        }

        // Registering a null receiver returns the last sticky battery intent without listening;
        // its temperature is in tenths of a degree, so 372 becomes 37 by integer division, and 20
        // is used when no intent is returned.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent != null?
                    batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0) / 10 : 20;
    }

    private static long getAsCooledTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE);
        return sp.getLong(COOLING_TIME_KEY, 0);
    }

    private static void saveAsCooled(Context context, long timestamp, int cpuTempAfterCooling) {
        SharedPreferences sp = context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE);
        // Both keys are replaced in one editor and written asynchronously by apply, so the time
        // and temperature are stored together.
        sp.edit().remove(COOLING_TIME_KEY).remove(CPU_TEMPERATURE_KEY)
                .putLong(COOLING_TIME_KEY, timestamp).putInt(CPU_TEMPERATURE_KEY, cpuTempAfterCooling).apply();
    }

    private static int getLastTemperature(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE);
        // Returns 0 when no cooled value was saved.
        return sp.getInt(CPU_TEMPERATURE_KEY, 0);
    }
}
