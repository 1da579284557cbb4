// Stand-in for the AppLovin MAX SDK (com.applovin): loads native ads. loadAd reports a loaded ad on
// the main thread; render shows a live (not destroyed) ad's texts in a MaxNativeAdView and pays its
// (zero) revenue.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            MaxAd ad = new MaxAdImpl(MaxAdFormat.NATIVE, adUnitId, SystemClock.elapsedRealtime() - start);
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(null, ad);
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (destroyed || view == null || ad == null || ad.getNativeAd() == null || ad.getNativeAd().isExpired()) {
            return false;
        }
        view.show(ad.getNativeAd());
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }

    public void destroy(MaxAd ad) {
        if (ad != null && ad.getNativeAd() != null) {
            ad.getNativeAd().expire();
        }
    }

    public void destroy() {
        destroyed = true;
        nativeAdListener = null;
        revenueListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
