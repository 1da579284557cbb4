// Stand-in for the AppLovin MAX SDK (com.applovin): a plain FrameLayout holding the binder's layout,
// into which a native ad is rendered.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private MaxNativeAdViewBinder binder;
    private MaxAd renderedAd;

    public MaxNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Activity activity) {
        super(activity);
        this.binder = binder;
        if (binder.layoutResourceId != 0) {
            LayoutInflater.from(activity).inflate(binder.layoutResourceId, this, true);
        }
    }

    MaxNativeAdViewBinder getBinder() {
        return binder;
    }

    void render(MaxAd ad) {
        renderedAd = ad;
    }

    MaxAd getRenderedAd() {
        return renderedAd;
    }
}
