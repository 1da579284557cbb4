// Stand-in for IronSource (com.ironsource.mediationsdk): keeps the consent and which activity is in
// the foreground, as the app reports them.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class IronSource {
    private static Boolean consent;
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private IronSource() {
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }
}
