package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.SingleEventLiveData;

import com.beltarix.pro.chargingState.BatteryStateData;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.List;

/**
 * Relays battery state and element lists as SingleEventLiveData values. The setters use setValue, so
 * they must run on the main thread.
 */
public class BatteryChangedViewModel extends ViewModel {
    private final SingleEventLiveData<BatteryStateData> event = new SingleEventLiveData<>();
    private final SingleEventLiveData<List<OptimizableElement>> listChanged = new SingleEventLiveData<>();

    public void setBatteryChenged(BatteryStateData batteryState) {
        event.setValue(batteryState);
    }

    public LiveData<BatteryStateData> getBatteryChanged(){
        return event;
    }

    public void setListChanged(List<OptimizableElement> list) {
        listChanged.setValue(list);
    }

    public LiveData<List<OptimizableElement>> getOptimizableElemetList() {
        return listChanged;
    }
};
