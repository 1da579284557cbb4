// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the state of the mediation adapters
// after initialization; the stand-in has no adapters.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    private final Map<String, Object> adapterStatusMap;

    public InitializationStatus(Map<String, Object> adapterStatusMap) {
        this.adapterStatusMap = Collections.unmodifiableMap(adapterStatusMap);
    }

    public Map<String, Object> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
