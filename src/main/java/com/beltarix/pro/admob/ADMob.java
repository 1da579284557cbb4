package com.beltarix.pro.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import analytics.revenue.AdPlacement;

/**
 * Requests AdMob interstitial and native ads for ADLoader. While ads are disabled (the product is
 * purchased) nothing is requested and each request reports a failed load, so callers go on.
 */
public class ADMob {
    private static final ADMob INSTANCE = new ADMob();

    private volatile boolean adEnabled = true;

    public static ADMob getInstance() {
        return INSTANCE;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void loadInterstitial(Context context, String adUnitId, InterstitialAdLoadCallback callback) {
        if (!adEnabled) {
            callback.onAdFailedToLoad(disabledError());
            return;
        }
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), callback);
    }

    public void loadBanner(Context context, NativeAd.OnNativeAdLoadedListener listener, AdListener adListener, AdPlacement placement) {
        if (!adEnabled) {
            adListener.onAdFailedToLoad(disabledError());
            return;
        }
        new AdLoader.Builder(context, placement.getPlacementId())
                .forNativeAd(listener)
                .withAdListener(adListener)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private static LoadAdError disabledError() {
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ads are disabled", "com.beltarix.pro", null);
    }
}
