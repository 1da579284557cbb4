/*
 * Relays a loaded native ad to observers through a SingleEventLiveData; setValue requires the main
 * thread.
 */
package com.beltarix.pro.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.SingleEventLiveData;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdsLoadViewModel extends ViewModel {
    private final SingleEventLiveData<NativeAd> event = new SingleEventLiveData<>();

    public void setNativeAdsLoadState(NativeAd nativeAds) {
        event.setValue(nativeAds);
    }

    public LiveData<NativeAd> isNativeAdsLoaded(){
        return event;
    }
};
