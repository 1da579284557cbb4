// Stand-in for the AppLovin MAX SDK (com.applovin): a banner/MREC view that layouts inflate. The ad
// unit comes from the layout's adUnitId attribute; loadAd reports the ad loaded and displayed on
// the main thread and pays its (zero) revenue.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxAdView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("adUnitId".equals(attrs.getAttributeName(i))) {
                    adUnitId = attrs.getAttributeValue(i);
                }
            }
        }
    }

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            MaxAd ad = new MaxAdImpl(MaxAdFormat.MREC, adUnitId, SystemClock.elapsedRealtime() - start);
            if (listener != null) {
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
