// Stand-in for the InMobi mediation adapter (com.google.ads.mediation.inmobi): keeps the GDPR consent
// handed to InMobi.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consentObject = new JSONObject();

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consent) {
        consentObject = consent;
    }
}
