// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called with the value of each
// impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
