// Stand-in for the AppLovin MAX SDK (com.applovin): the native part of a served native ad, whose
// title, body and call to action say that it is an ad. It expires once its loader has destroyed it.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    final String title = "Ad: a sponsored app";
    final String body = "Ad: sponsored content shown by the ad stand-in";
    final String callToAction = "Open ad";
    private boolean expired;

    public boolean isExpired() {
        return expired;
    }

    void expire() {
        expired = true;
    }
}
