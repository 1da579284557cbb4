// Stand-in for the AppLovin MAX SDK (com.applovin): a plain FrameLayout holding the binder's layout,
// in which a native ad is shown; it keeps the binder so that rendering can put the ad's texts in
// the bound views.
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private MaxNativeAdViewBinder binder;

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

    void show(MaxNativeAd ad) {
        if (binder == null) {
            return;
        }
        setText(binder.titleTextViewId, ad.title);
        setText(binder.bodyTextViewId, ad.body);
        setText(binder.callToActionButtonId, ad.callToAction);
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
