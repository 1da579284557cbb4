// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a plain FrameLayout that layouts
// inflate around a native ad. setNativeAd puts the ad's call to action on its view and records the
// impression.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (ad == null) {
            return;
        }
        if (callToActionView instanceof TextView && ad.getCallToAction() != null) {
            ((TextView) callToActionView).setText(ad.getCallToAction());
        }
        ad.recordImpression();
    }
}
