// Stand-in for the AppLovin MAX SDK (com.applovin): one served ad.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    double getRevenue();

    String getRevenuePrecision();

    long getRequestLatencyMillis();

    MaxNativeAd getNativeAd();
}
