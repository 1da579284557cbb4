// Stand-in for the AppLovin MAX SDK (com.applovin): privacy flags, kept in the app's preferences.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static final String PREFS = "applovin_privacy";

    private AppLovinPrivacySettings() {
    }

    private static void put(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
        put(context, "has_user_consent", hasConsent);
    }

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
        put(context, "is_age_restricted_user", ageRestricted);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        put(context, "do_not_sell", doNotSell);
    }
}
