/*
 * Full-screen charging activity that hosts ChargingStateDialogFragment and feeds it data through a
 * shared OptimizableElementsViewModel. Battery broadcasts arrive in handleBatteryIntent, which
 * turns them into an ItemModel of charge source, health text and percent, and pushes it to the
 * ViewModel. ChargingElementsTask loads the optimisable apps in the background and calls
 * onElementsLoaded, which publishes them the same way. The fragment reports its close and action
 * buttons back through ChargingStateDialogListener. onDestroy cancels the task and unregisters the
 * receiver.
 */
package com.beltarix.pro.chargingState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.List;

import app.analytics.AnalyticsTracker;
import app.analytics.LocaleHelper;
import app.model.ItemModel;
import app.viewmodel.OptimizableElementsViewModel;

public class ChargingStateActivity extends AppCompatActivity implements ChargingStateDialogFragment.ChargingStateDialogListener {

    /**
     * Runs on the main thread for each ACTION_BATTERY_CHANGED broadcast and is nulled in onDestroy
     * once it is unregistered.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryIntent(intent);
        }
    };

    private OptimizableElementsViewModel viewModel;

    private ChargingElementsTask elementsTask;

    /**
     * Example: plugged into AC with level 80 and scale 100 gives the AC title and 80/100 = 0.8,
     * rounded to percent 80. When unplugged, chargePlug matches none of the three sources and the
     * title stays empty; the fragment then shows its unknown text instead.
     */
    private void handleBatteryIntent(Intent intent) {
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        boolean wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        float batteryPct = (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) intent
                .getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        String description = "";
        String title = "";

        if (usbCharge) {
            title = getString(R.string.charging_usb);
        } else if (acCharge) {
            title = getString(R.string.charging_ac);
        } else if (wirelessCharge) {
            title = getString(R.string.charging_wireless);
        }

        int percent = Math.round(batteryPct * 100);
        if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
            // Health values not listed here leave description empty, which the fragment also
            // replaces with its unknown text.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    description = getString(R.string.unknown);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    description = getString(R.string.battery_health_good);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    description = getString(R.string.battery_health_overheat);
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    description = getString(R.string.battery_health_dead);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    description = getString(R.string.battery_health_over_voltage);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    description = getString(R.string.battery_health_unspecified_failure);
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    description = getString(R.string.battery_health_cold);
                    break;
            }
        } else {
            description = getString(R.string.battery_health_missing);
        }
        pushChargeInfo(new ItemModel(title, description, percent));
    }

    @Override
    public void onDialogAction(@NonNull Fragment fragment) {

    }

    @Override
    public void onDismissRequested(@NonNull Fragment fragment) {
        finish();
    }

    /**
     * Back is ignored, so the screen is left only through the fragment's close button or a
     * successful clean action, both of which call onDismissRequested.
     */
    @Override
    public void onBackPressed() {
        // blocked
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LocaleHelper.getLocalizedContext(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_state);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.charging_container, new ChargingStateDialogFragment());
            fragmentTransaction.addToBackStack("ChargingStateDialogFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The ViewModel must exist before registerReceiver. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the receiver may fire right away and pushChargeInfo writes into viewModel.
        this.viewModel = new ViewModelProvider(this).get(OptimizableElementsViewModel.class);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The application context is passed separately so the background scan never touches the
        // activity; THREAD_POOL_EXECUTOR lets it run in parallel rather than queued behind other
        // AsyncTasks.
        this.elementsTask = new ChargingElementsTask(getApplicationContext(), this);
        elementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(),
                "Trigger Charging: activity opened", null, false);

    }

    /**
     * Also called from the receiver; setResults is observed by the fragment's bindChargeInfo.
     */
    public void pushChargeInfo(ItemModel item) {
        viewModel.setResults(item);
    }

    void onElementsLoaded(List<OptimizableElement> elements) {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        // Observed by the fragment's showElements, which reveals the app count and the optimise
        // button.
        this.viewModel.setElements(elements);
    }

    @Override
    protected void onDestroy() {
        if (elementsTask != null) {
            // Cancelling makes the task's loops return null, so the scan stops early and
            // onElementsLoaded is not called after destruction.
            elementsTask.cancel(true);
        }
        if (batteryReceiver != null) {
            this.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        this.viewModel = null;
        super.onDestroy();
    }
}
