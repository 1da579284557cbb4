// Stand-in for Google Mobile Ads (com.google.android.gms.ads): loads a native ad. loadAd reports one
// loaded ad (a fixed headline, body and call to action) on the main thread, to the native-ad
// listener and then the ad listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final long start = SystemClock.elapsedRealtime();
        HANDLER.post(() -> {
            NativeAd ad = new NativeAd("Ad", "Sponsored content", "Open",
                    new ResponseInfo(new AdapterResponseInfo("AdMob Network", SystemClock.elapsedRealtime() - start)));
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(ad);
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener, adListener);
        }
    }
}
