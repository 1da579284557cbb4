/*
 * Callback that passes a subscription type string to its implementer.
 */
package com.beltarix.pro.main;

public interface IBuySubscription {
    void onBuySubscriptionClick(String subscriptionType);
}
