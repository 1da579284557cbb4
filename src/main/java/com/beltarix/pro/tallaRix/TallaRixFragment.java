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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import com.beltarix.pro.admob.ADMobID;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.fragmentWrapper.OopsExitModalData;
import com.beltarix.pro.main.reminder.INotificationData;
import com.beltarix.pro.main.reminder.NotificationData;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearMiniElementsAdapter;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.Locale;

public class TallaRixFragment extends FragmentWrapper<OptimizableLinearMiniElementsAdapter> implements IOptimizableElement{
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
    private int cpuTemperature = 0;
    private static final int COOLING_TIMEOUT = 300000; //5min

    @Override
    public void popBack() {
        // Back presses are ignored while cleaning runs.
        if (isCleaningInProcess()) {
            return;
        }

        // Until a clean or a cancel allows leaving, back opens the confirmation modal instead of
        // closing.
        if (!isCanLeave()) {
            showOopsExitModal(new OopsExitModalData(
                    getString(R.string.oopsTallaRixMsg), getString(R.string.oopsTallaRixButtonOk),
                    getString(R.string.oopsExitModalButtonCancel),
                    3));

            return;
        }

        super.popBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cpu_cooler_fragment, container, false);

        // Blocks plain back navigation until cooling has been done or declined.
        setCanLeave(false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        temperatureLabel = rootView.findViewById(R.id.temperatureLabel);
        // Shows 0 and its description until the scan posts the real temperature.
        temperatureLabel.setText(String.format(Locale.US, "%d", 0));

        temperatureDescriptionLabel = rootView.findViewById(R.id.descriptionLabel);
        temperatureDescriptionLabel.setText(getTemperatureDescription(0));

        elementsAdapter = new OptimizableLinearMiniElementsAdapter(this);

        elementsList = (RecyclerView) rootView.findViewById(R.id.elementsList);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.dotted_separator));

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        elementsList.setLayoutManager(mLayoutManager);
        elementsList.addItemDecoration(itemDecor);
        elementsList.setAdapter(elementsAdapter);

        elementsView = rootView.findViewById(R.id.elementsView);

        packImage1 = rootView.findViewById(R.id.elementsPackImage1);
        packImage2 = rootView.findViewById(R.id.elementsPackImage2);
        packImage3 = rootView.findViewById(R.id.elementsPackImage3);
        packImage4 = rootView.findViewById(R.id.elementsPackImage4);

        elementsCountLabel = rootView.findViewById(R.id.elementsCountLabel);
        elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, 0));

        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);

        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> clean());

        // The modal's answer comes back as an ordinal of ResultCodes. OK starts a clean only if
        // the button is enabled, and CANCELED allows leaving and then pops back.
        ViewModelProviders.of(getActivity()).get(SharedExitViewModel.class).getResultCode().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }

            if (result == ResultCodes.RESULT_OK.ordinal()) {
                if (cleanButton.isEnabled()) {
                    clean();
                }
            } else if (result == ResultCodes.RESULT_CANCELED.ordinal()) {
                setCanLeave(true);
                popBack();
            }
        });

        // The scan sets cpuTemperature, which clean() later uses as the value to lower.
        scan();
        onLoaded();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops listeners and view references so the destroyed view hierarchy is not held by this
        // fragment.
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
        return context.getString(R.string.tallaRixBoostTitle);
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // getString needs the fragment attached, and adapter callbacks can arrive after detach.
        if (isAdded()) {
            elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, elementsAdapter.getItemCount()));
        }
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        if (isAdded()) {
            elementsCountLabel.setText(getString(R.string.tallaRixElementsDescription, elementsAdapter.getItemCount()));
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
    }

    public static INotificationData getStaticNotificationDataInterface() {
        return context -> new NotificationData(NotificationType.CPU_COOLER, context.getResources().getDrawable(R.drawable.thermo_icon),
                context.getString(R.string.tallaRixNotificationTitle), "", context.getString(R.string.tallaRixNotificationButton)) {
            @Override
            public String check() {
                // Notification rule: nothing is shown without running apps or below 50 degrees.
                long cpuTemperature = getCPUTemperature(context);
                long appsCount = 0;
                // The apps are only counted, by iterating over the result.
                for (OptimizableElement item : Utils.getRunningApps(context)) {
                    appsCount++;
                }

                if (appsCount == 0 || cpuTemperature < 50) {
                    return null;
                }

                return context.getString(R.string.tallaRixNotificationTicker, appsCount, cpuTemperature);
            }
        };
    }

    public static class TallaRixData {
        public long appsCount;
        public long temperature;

        public TallaRixData(long appsCount, long temperature) {
            this.appsCount = appsCount;
            this.temperature = temperature;
        }
    }

    /**
     * Same test as the notification, but with a 60-degree threshold. Returns null when nothing
     * qualifies.
     */
    public static TallaRixData check(Context context) {
        long cpuTemperature = getCPUTemperature(context);
        long appsCount = 0;
        for (OptimizableElement item : Utils.getRunningApps(context)) {
            appsCount++;
        }

        if (appsCount == 0 || cpuTemperature < 60) {
            return null;
        }

        return new TallaRixFragment.TallaRixData(appsCount, cpuTemperature);
    }

    @Override
    protected INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected ADMobID adMobUnitID() {
        return ADMobID.CPU_COOLER;
    }

    @Override
    protected ADMobID adMobNativeUnitID() {
        return ADMobID.CPU_COOLER_NATIVE;
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // Empties the list so a rescan does not add apps twice.
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                cpuTemperature = getCPUTemperature(getContext());

                // Interruption is checked after each add, so at most one more app is added once
                // the scan is stopped.
                for (OptimizableElement element : Utils.getRunningApps(getContext())) {
                    elementsAdapter.addItem(element);

                    if (isInterrupted()) {
                        break;
                    }
                }

                // Label updates are posted to the UI thread.
                TallaRixFragment.this.runOnUiThread(() -> {
                    temperatureLabel.setText(String.format(Locale.US, "%d", cpuTemperature));
                    temperatureDescriptionLabel.setText(getTemperatureDescription(cpuTemperature));
                });
            }

            @Override
            public void onPostExecute() {
                // Icons for the first four apps. A null slot clears its image, so fewer than four
                // apps leave no stale icons.
                OptimizableElement item1 = elementsAdapter.getElementAt(0);
                OptimizableElement item2 = elementsAdapter.getElementAt(1);
                OptimizableElement item3 = elementsAdapter.getElementAt(2);
                OptimizableElement item4 = elementsAdapter.getElementAt(3);

                packImage1.setImageDrawable(item1 != null? item1.icon : null);
                packImage2.setImageDrawable(item2 != null? item2.icon : null);
                packImage3.setImageDrawable(item3 != null? item3.icon : null);
                packImage4.setImageDrawable(item4 != null? item4.icon : null);
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.CPU_COOLER);
        YandexMetrica.reportEvent("Clean_Group", "{\"CPU_Cooler_Clean\":\"Clicked\"}");

        // Rounds up after taking off 30%: 37 gives 37 - 11.1 = 25.9, shown as 26.
        int cooledCPUTemperature = (int) Math.ceil(cpuTemperature - cpuTemperature * 0.3); //30% decrease
        if (cooledCPUTemperature < 25) {
            // keep the current value when lowering it would drop below 25
            cooledCPUTemperature = cpuTemperature > 25? cpuTemperature : 37;
        }

        // Copied to a final local so the executor callbacks can capture it.
        final int finalCooledCPUTemperature = cooledCPUTemperature;

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // The timestamp and temperature saved here are what getCPUTemperature returns
                // until COOLING_TIMEOUT has passed.
                saveAsCooled(getContext(), System.currentTimeMillis(), finalCooledCPUTemperature);
            }

            @Override
            public void onPostExecute() {
                // Leaving is allowed once cooling is done, before the completion screens are
                // shown.
                setCanLeave(true);
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cooling_desc),
                        2, "cooler.json",
                        finalCooledCPUTemperature, false, adMobUnitID(), adMobNativeUnitID(), R.drawable.cpu_cooler_complete_icon,
                        new CompletionFragmentData(R.drawable.cpu_cooler_complete_icon,
                                getString(R.string.tallaRixTitle), String.format(Locale.US, "%d", finalCooledCPUTemperature),
                                getString(R.string.tallaRixMeasureLabel), getString(R.string.tallaRixCompleteTitle, getTemperatureDescription(finalCooledCPUTemperature)),
                                false, -1)));
            }
        };

        startCleaning();
    }

    /**
     * Below 50 is normal, 50 to 74 is high, and 75 or above is extreme.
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
        // For five minutes after a clean, the stored cooled value stands in for the live reading,
        // so a rescan shows the cooled figure. A stored time of 0 means never cooled, which always
        // falls through to the battery reading.
        if (getAsCooledTime(context) + COOLING_TIMEOUT > System.currentTimeMillis()) { //cooling...
            return getLastTemperature(context);
        }

        // EXTRA_TEMPERATURE is the battery temperature in tenths of a degree Celsius, and integer
        // division truncates it (372 gives 37). With no sticky battery intent the value is 20.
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
        // The final stored values are the put ones; the same pair is read back by getAsCooledTime
        // and getLastTemperature.
        sp.edit().remove(COOLING_TIME_KEY).remove(CPU_TEMPERATURE_KEY)
                .putLong(COOLING_TIME_KEY, timestamp).putInt(CPU_TEMPERATURE_KEY, cpuTempAfterCooling).apply();
    }

    private static int getLastTemperature(Context context) {
        SharedPreferences sp = context.getSharedPreferences(COOLING_DATA, Context.MODE_PRIVATE);
        // Returns 0 if no clean was ever saved. This is only reached within the cooling window,
        // after a save.
        return sp.getInt(CPU_TEMPERATURE_KEY, 0);
    }
}
