// Stand-in for the AppLovin MAX SDK (com.applovin): what the interstitial and app-open ads share.
// loadAd reports a loaded ad on the main thread; showAd reports it displayed, pays its (zero)
// revenue, and reports it hidden on the next turn of the main thread, as when the user closes it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxErrorImpl;

abstract class FullscreenMaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean loading;
    private boolean destroyed;

    FullscreenMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        if (destroyed || loading || loadedAd != null) {
            return;
        }
        loading = true;
        final long start = SystemClock.elapsedRealtime();
        handler.post(() -> {
            loading = false;
            if (destroyed) {
                return;
            }
            loadedAd = new MaxAdImpl(format, adUnitId, SystemClock.elapsedRealtime() - start);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        if (destroyed || ad == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(new MaxAdImpl(format, adUnitId, 0),
                        new MaxErrorImpl(-24, "The ad is not ready to be shown", 0));
            }
            return;
        }
        loadedAd = null;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
        revenueListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
