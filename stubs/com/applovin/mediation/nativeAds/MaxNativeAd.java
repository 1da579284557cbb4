// Stand-in for the AppLovin MAX SDK (com.applovin): the native part of a served native ad. It
// expires once its loader has destroyed it.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private boolean expired;

    public boolean isExpired() {
        return expired;
    }

    void expire() {
        expired = true;
    }
}
