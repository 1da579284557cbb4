/*
 * Callback reporting whether an interstitial request counted as presented.
 */
package com.beltarix.pro.admob;

public interface IADLoadingListener {
    void onInterstitialPresented(boolean result);
}
