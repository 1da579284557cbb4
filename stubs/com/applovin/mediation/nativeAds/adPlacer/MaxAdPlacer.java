// Stand-in for the AppLovin MAX SDK (com.applovin): places native ads among a list's items at the
// positions its settings give, for as far as the list reaches.
package com.applovin.mediation.nativeAds.adPlacer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.ArrayList;
import java.util.List;

public class MaxAdPlacer {
    public interface Listener {
        void onAdLoaded(int position);

        void onAdRemoved(int position);

        void onAdClicked(MaxAd ad);

        void onAdRevenuePaid(MaxAd ad);
    }

    private final MaxAdPlacerSettings settings;
    private MaxNativeAdViewBinder binder;
    private int adWidth = -1;
    private int adHeight = -1;

    MaxAdPlacer(MaxAdPlacerSettings settings) {
        this.settings = settings;
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    public void setNativeAdViewBinder(MaxNativeAdViewBinder binder) {
        this.binder = binder;
    }

    MaxNativeAdViewBinder getBinder() {
        return binder;
    }

    int getAdWidth() {
        return adWidth;
    }

    int getAdHeight() {
        return adHeight;
    }

    String getAdUnitId() {
        return settings.getAdUnitId();
    }

    /** Positions, in the combined list, of the ads for a list of itemCount items, ascending. */
    List<Integer> positionsFor(int itemCount) {
        List<Integer> positions = new ArrayList<>();
        int last = -1;
        for (int position : settings.getFixedPositions()) {
            if (position > itemCount + positions.size()) {
                return positions;
            }
            positions.add(position);
            last = position;
        }
        int interval = settings.getRepeatingInterval();
        if (interval > 0 && last >= 0) {
            for (int position = last + interval; position <= itemCount + positions.size(); position += interval) {
                positions.add(position);
            }
        }
        return positions;
    }
}
