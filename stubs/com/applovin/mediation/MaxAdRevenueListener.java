// Stand-in for the AppLovin MAX SDK (com.applovin): called once per impression with its revenue.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
