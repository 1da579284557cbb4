// Stand-in for Fyber Marketplace (com.fyber.inneractive): keeps the GDPR consent handed to Fyber.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static Boolean gdprConsent;

    private InneractiveAdManager() {
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }
}
