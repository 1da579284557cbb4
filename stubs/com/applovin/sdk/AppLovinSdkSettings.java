// Stand-in for the AppLovin MAX SDK (com.applovin): the settings handed to AppLovinSdk.getInstance.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> initializationAdUnitIds = new ArrayList<>();
    private boolean locationCollectionEnabled = true;

    public AppLovinSdkSettings(Context context) {
    }

    public List<String> getInitializationAdUnitIds() {
        return initializationAdUnitIds;
    }

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        initializationAdUnitIds = new ArrayList<>(adUnitIds);
    }

    public void setLocationCollectionEnabled(boolean enabled) {
        locationCollectionEnabled = enabled;
    }
}
