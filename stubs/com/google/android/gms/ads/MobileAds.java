// Stand-in for Google Mobile Ads (com.google.android.gms.ads): initialize reports back on the main
// thread, once; later calls report the same status.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

public class MobileAds {
    private static InitializationStatus status;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (MobileAds.class) {
                if (status == null) {
                    status = new InitializationStatus(new HashMap<>());
                }
            }
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }
}
