package com.beltarix.pro.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import analytics.revenue.AdPlacement;

/**
 * The old screens' ads: once the product is bought (ads disabled) no ad is loaded and each request
 * reports a failed load, so the screen waiting for it goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdsAfterPurchaseTest {

    @After
    public void enableAds() {
        ADMob.getInstance().setAdEnabled(true);
    }

    @Test
    public void disabledAdsLoadNothingAndReportFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger loaded = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        InterstitialAdLoadCallback interstitial = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded.incrementAndGet();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed.incrementAndGet();
            }
        };
        AdListener nativeListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed.incrementAndGet();
            }
        };

        ADMob.getInstance().setAdEnabled(false);
        ADMob.getInstance().loadInterstitial(activity, AdPlacement.JUNK_CLEANER.getPlacementId(), interstitial);
        ADMob.getInstance().loadBanner(activity, ad -> loaded.incrementAndGet(), nativeListener, AdPlacement.JUNK_CLEANER_NATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loaded.get());
        assertEquals(2, failed.get());

        ADMob.getInstance().setAdEnabled(true);
        ADMob.getInstance().loadInterstitial(activity, AdPlacement.JUNK_CLEANER.getPlacementId(), interstitial);
        ADMob.getInstance().loadBanner(activity, ad -> loaded.incrementAndGet(), nativeListener, AdPlacement.JUNK_CLEANER_NATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loaded.get());
        assertEquals(2, failed.get());
    }
}
