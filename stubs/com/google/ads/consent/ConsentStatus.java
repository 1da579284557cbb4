// Stand-in for the legacy Google consent SDK (com.google.ads.consent): the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
