// Stand-in for the AppLovin MAX SDK (com.applovin): a plain FrameLayout holding the binder's layout,
// in which a native ad is shown.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Activity activity) {
        super(activity);
        if (binder.layoutResourceId != 0) {
            LayoutInflater.from(activity).inflate(binder.layoutResourceId, this, true);
        }
    }
}
