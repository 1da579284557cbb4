// Stand-in for the AppLovin MAX SDK (com.applovin): the ad the stand-ins serve. No ad network is
// reached, so the network is MAX itself, the latency is the measured time of the request and the
// revenue of an impression is exactly zero.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAdImpl implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final long requestLatencyMillis;
    private final MaxNativeAd nativeAd;

    public MaxAdImpl(MaxAdFormat format, String adUnitId, long requestLatencyMillis) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.requestLatencyMillis = requestLatencyMillis;
        this.nativeAd = format == MaxAdFormat.NATIVE ? new MaxNativeAd() : null;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
