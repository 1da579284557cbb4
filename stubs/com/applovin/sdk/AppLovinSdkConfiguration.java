// Stand-in for the AppLovin MAX SDK (com.applovin): the configuration passed to the init callback.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;
    private final List<String> initializationAdUnitIds;

    AppLovinSdkConfiguration(String mediationProvider, List<String> initializationAdUnitIds) {
        this.mediationProvider = mediationProvider;
        this.initializationAdUnitIds = initializationAdUnitIds;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{mediationProvider=" + mediationProvider
                + ", adUnitIds=" + initializationAdUnitIds + "}";
    }
}
