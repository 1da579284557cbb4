/*
 * Loads AdMob interstitial and native ads for one activity and reports each paid impression's
 * revenue to AppMetrica, Firebase Analytics and AnalyticUtils. preloadInterstitial starts a load
 * whose callback releases a permit on adLoadingSemaphore, whether the load succeeds or fails.
 * showInterstitial runs a background thread that waits up to 10 seconds for that permit and shows
 * the ad on the UI thread. The thread then blocks on adShowingSemaphore until the ad is dismissed,
 * fails to show or is skipped, and only then calls the listener. Native ads are kept in bannerAD
 * and, for a FragmentActivity, pushed to an activity-scoped NativeAdsLoadViewModel until
 * cleanBanner drops them.
 */
package com.beltarix.pro.admob;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import analytics.revenue.AdPlacement;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltarix.pro.Application;
import com.beltarix.pro.ViewModels.NativeAdsLoadViewModel;
import com.beltarix.pro.installReferrer.Referrer;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.Currency;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class ADLoader {
    private final Activity context;
    /**
     * Starts with no permits; the interstitial load callback adds one on every success or failure,
     * which is what lets showInterstitial tell whether a load has finished.
     */
    private final Semaphore adLoadingSemaphore = new Semaphore(0);
    /**
     * Starts with no permits. A permit is released when the interstitial is dismissed or fails to
     * show, or when no ad is loaded or showing is not allowed.
     */
    private final Semaphore adShowingSemaphore = new Semaphore(0);
    /**
     * Placement whose id preloadInterstitial loads; loadBanner takes its placement as an argument
     * instead.
     */
    private final AdPlacement adUnitID;
    /**
     * Null unless the context is a FragmentActivity, and null again after cleanBanner.
     */
    private NativeAdsLoadViewModel model;
    @Nullable
    private NativeAd bannerAD;
    @Nullable
    private InterstitialAd interstitialAD;

    /**
     * The ViewModel comes from the activity's ViewModelProvider, so every ADLoader built on the
     * same activity gets the same NativeAdsLoadViewModel.
     */
    public ADLoader(Activity context, AdPlacement adUnitID) {
        this.context = context;
        this.adUnitID = adUnitID;
        if (context instanceof FragmentActivity)
            model = new ViewModelProvider((FragmentActivity) context).get(NativeAdsLoadViewModel.class);
    }

    private final InterstitialAdLoadCallback interstitialADLoadingListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // Wakes a showInterstitial thread that is waiting in tryAcquire.
            adLoadingSemaphore.release();
            interstitialAD = interstitialAd;
            interstitialAD.setOnPaidEventListener(adValue -> {
                try {
                    // The mediation adapter class name is used as the product id and ad source; it
                    // falls back to "admob" when it is empty.
                    String mediatorName = interstitialAD.getResponseInfo().getMediationAdapterClassName();

                    if (TextUtils.isEmpty(mediatorName))
                        mediatorName = "admob";
                    // The order id is the current time in milliseconds, so two events in the same
                    // millisecond share it.
                    String orderID = String.valueOf(System.currentTimeMillis());
                    // Currency.getInstance throws on a code it does not know; the catch below then
                    // swallows it and none of the three reports are sent.
                    Revenue revenue = Revenue.newBuilderWithMicros(adValue.getValueMicros(), Currency.getInstance(adValue.getCurrencyCode()))
                            .withProductID(mediatorName)
                            .withQuantity(1)
                            .withPayload("{\"OrderID\":\"" + orderID + "\", \"source\":\"" + Referrer.getInstance().getClientId() + "\", \"PrecisionType\":\"" + adValue.getPrecisionType() + "\", \"AdType\":\"interstitial\"}")
                            .build();
                    YandexMetrica.getReporter(Application.getAppContext(), "YOUR_APPMETRICA_API_KEY").reportRevenue(revenue);

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    // Log ad impression revenue to Firebase
                    Bundle impressionParameters = new Bundle();
                    impressionParameters.putString("ad_platform", "AdMob");
                    impressionParameters.putString("ad_source", mediatorName);
                    impressionParameters.putString("ad_format", "interstitialAd");
                    impressionParameters.putString("ad_unit_name", interstitialAD.getAdUnitId());
                    double revenueMicros = adValue.getValueMicros();
                    // Converts micros to currency units, e.g. 1250000 micros becomes 1.25.
                    revenueMicros /= 1000000d;
                    impressionParameters.putDouble("value", revenueMicros);
                    impressionParameters.putString("valuemicros", Long.toString(adValue.getValueMicros()));
                    impressionParameters.putString("currency", adValue.getCurrencyCode());
                    impressionParameters.putString("precision", Integer.toString(adValue.getPrecisionType()));
                    mFirebaseAnalytics.logEvent("paid_ad_impression", impressionParameters);

                    // Same micros-to-units conversion, repeated for the lifetime-value log.
                    double ltv_revenueMicros = adValue.getValueMicros();
                    ltv_revenueMicros /= 1000000d;
                    AnalyticUtils.INSTANCE.logLtv(Application.getAppContext(), ltv_revenueMicros, adValue.getCurrencyCode());

                    double arpu_revenueMicros = adValue.getValueMicros();
                    arpu_revenueMicros /= 1000000d;
                    AnalyticUtils.INSTANCE.logRevenue(Application.getAppContext(), arpu_revenueMicros, adValue.getCurrencyCode());
                } catch (Exception ignore) {
                }
            });
            interstitialAD.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    interstitialAD = null;
                    // Wakes the thread blocked in showInterstitial's adShowingSemaphore.acquire;
                    // clearing the reference first means a later call finds no ad unless
                    // preloadInterstitial ran again.
                    adShowingSemaphore.release();
                    Timber.tag("TAG").d("The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    interstitialAD = null;
                    // Same release as on dismissal, so a failed show does not leave the waiting
                    // thread blocked.
                    adShowingSemaphore.release();
                    Timber.tag("TAG").d("The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Timber.tag("TAG").d("The ad was shown.");
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError i) {
            super.onAdFailedToLoad(i);
            // Errors with code 10 are not written to the log; every other code is.
            if (i.getCode() != 10)
                Logger.get().writeLog(this, LogLevel.ERROR, String.format(Locale.US, "Failed to load AD with code %d", i.getCode()));
            interstitialAD = null;
            // A failed load still releases a permit, so a waiting show stops waiting before the
            // 10-second timeout and, finding no ad, completes at once.
            adLoadingSemaphore.release();
        }
    };

    /**
     * Default failure listener for loadBanner when the caller passes none; it only logs, with the
     * same code-10 exception as the interstitial callback.
     */
    private final AdListener bannerADLoadingListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError i) {
            super.onAdFailedToLoad(i);
            if (i.getCode() != 10)
                Logger.get().writeLog(this, LogLevel.ERROR, String.format(Locale.US, "Failed to load AD with code %d", i.getCode()));
        }
    };

    /**
     * Same as showInterstitial(true, listener).
     */
    public void showInterstitial(IADLoadingListener listener) {
        showInterstitial(true, listener);
    }


    public void preloadInterstitial() {
        String id = adUnitID.getPlacementId();
        // With an empty placement id nothing loads and no permit is ever released, so
        // showInterstitial waits the full 10 seconds.
        if (!id.isEmpty())
            ADMob.getInstance().loadInterstitial(context, id, interstitialADLoadingListener);
    }

    /**
     * Runs on a new thread so the caller is not blocked; the listener is therefore called on that
     * background thread, not on the UI thread.
     */
    public void showInterstitial(boolean isShowingAllowed, IADLoadingListener listener) {
        new Thread(() -> {
            try {
                AtomicBoolean presentResult = new AtomicBoolean(false);
                // False after the 10-second timeout; the code goes on anyway and simply shows
                // whatever interstitialAD holds.
                boolean loadFinished = adLoadingSemaphore.tryAcquire(10, TimeUnit.SECONDS);
                // Adds a random pause of 0 to 1000 ms inclusive before showing.
                SystemClock.sleep(new Random().nextInt(1001));
                context.runOnUiThread(() -> {
                    if (interstitialAD != null) {
                        if (isShowingAllowed)
                            interstitialAD.show(context);
                        else {
                            // Not shown: the listener below gets false.
                            adShowingSemaphore.release();
                            return;
                        }
                    } else
                        adShowingSemaphore.release();
                    // Set on every other path of the runnable, so the listener below gets true
                    // once the runnable has run.
                    presentResult.set(true);
                });
                // Puts back the load permit it took, so later calls pass tryAcquire at once
                // instead of waiting again.
                if (loadFinished)
                    adLoadingSemaphore.release();
                // For a shown ad this blocks until the full-screen callback releases on dismissal
                // or show failure; otherwise the UI runnable has already released.
                adShowingSemaphore.acquire();


                // Loaded and allowed gives true after the ad closes; loaded but not allowed gives
                // false; no ad at all gives true.
                listener.onInterstitialPresented(presentResult.get());
            } catch (InterruptedException e) {
                // On interruption the listener is never called.
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
        }).start();
    }

    /**
     * Loads with ADLoader's own handler and the default failure listener.
     */
    public void loadBanner(AdPlacement adMobID) {
        loadBanner(adMobID, null);
    }

    /**
     * With a null ad listener, ADLoader's handler stores the ad, updates the model and attaches
     * revenue reporting; with a listener given, the ad goes only to that listener and bannerAD
     * stays unchanged.
     */
    public void loadBanner(AdPlacement adMobID, NativeAd.OnNativeAdLoadedListener listener, AdListener listener1) {
        if (listener1 == null)
            listener1 = bannerADLoadingListener;
        if (listener == null) {
            ADMob.getInstance().loadBanner(context, ad -> {
                this.bannerAD = ad;
                // The model is updated here and again after the paid-event listener is attached.
                if (model != null)
                    model.setNativeAdsLoadState(bannerAD);
                this.bannerAD.setOnPaidEventListener(adValue -> {
                    try {
                        // The placement id is reported to Firebase as the ad unit name.
                        String productID = adMobID.getPlacementId();
                        String mediatorName = "admob";
                        // Response info can be null; the mediator name then stays "admob".
                        ResponseInfo videoResponseInfo = bannerAD.getResponseInfo();
                        if (videoResponseInfo != null)
                            mediatorName = bannerAD.getResponseInfo().getMediationAdapterClassName();
                        if (TextUtils.isEmpty(mediatorName))
                            mediatorName = "admob";
                        String orderID = String.valueOf(System.currentTimeMillis());
                        Revenue revenue = Revenue.newBuilderWithMicros(adValue.getValueMicros(), Currency.getInstance(adValue.getCurrencyCode()))
                                .withProductID(mediatorName)
                                .withQuantity(1)
                                .withPayload("{\"OrderID\":\"" + orderID + "\", \"source\":\"" + Referrer.getInstance().getClientId() + "\", \"PrecisionType\":\"" + adValue.getPrecisionType() + "\", \"AdType\":\"native\"}")
                                .build();
                        YandexMetrica.getReporter(Application.getAppContext(), "YOUR_APPMETRICA_API_KEY").reportRevenue(revenue);

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
                        // Log ad impression revenue to Firebase
                        Bundle impressionParameters = new Bundle();
                        impressionParameters.putString("ad_platform", "AdMob");
                        impressionParameters.putString("ad_source", mediatorName);
                        impressionParameters.putString("ad_format", "nativeAd");
                        impressionParameters.putString("ad_unit_name", productID);
                        double revenueMicros = adValue.getValueMicros();
                        revenueMicros /= 1000000d;
                        impressionParameters.putDouble("value", revenueMicros);
                        impressionParameters.putString("valuemicros", Long.toString(adValue.getValueMicros()));
                        impressionParameters.putString("currency", adValue.getCurrencyCode());
                        impressionParameters.putString("precision", Integer.toString(adValue.getPrecisionType()));
                        mFirebaseAnalytics.logEvent("paid_ad_impression", impressionParameters);

                        double ltv_revenueMicros = adValue.getValueMicros();
                        ltv_revenueMicros /= 1000000d;
                        AnalyticUtils.INSTANCE.logLtv(Application.getAppContext(), ltv_revenueMicros, adValue.getCurrencyCode());

                        double arpu_revenueMicros = adValue.getValueMicros();
                        arpu_revenueMicros /= 1000000d;
                        AnalyticUtils.INSTANCE.logRevenue(Application.getAppContext(), arpu_revenueMicros, adValue.getCurrencyCode());
                    } catch (Exception ignore) {}
                });
                if (model != null)
                    model.setNativeAdsLoadState(bannerAD);
            }, listener1, adMobID);
        } else
            ADMob.getInstance().loadBanner(context, listener, listener1, adMobID);
    }

    public void loadBanner(AdPlacement adMobID, NativeAd.OnNativeAdLoadedListener listener) {
        loadBanner(adMobID, listener, null);
    }

    /**
     * Null until ADLoader's own handler has received an ad, and again after cleanBanner.
     */
    public NativeAd getBanner() {
        return bannerAD;
    }

    /**
     * Destroys the native ad, drops the interstitial reference without destroying it, and clears
     * the model's state. Because the model reference is dropped too, ads that arrive later are no
     * longer pushed to it.
     */
    public void cleanBanner() {
        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }
        if (interstitialAD != null) {
            interstitialAD = null;
        }
        if (model != null)
            model.setNativeAdsLoadState(null);
        model = null;
    }

    public void checkAndSetAdEnable() {
        // Ads are turned off globally when Utils reports the product as purchased, and on
        // otherwise.
        ADMob.getInstance().setAdEnabled(!Utils.isProductPurchase(context));
    }
}
