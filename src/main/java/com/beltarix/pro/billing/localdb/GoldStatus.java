package com.beltarix.pro.billing.localdb;

/**
 * Whether the user holds the premium subscription.
 */
public class GoldStatus {

    private final boolean entitled;

    public GoldStatus(boolean entitled) {
        this.entitled = entitled;
    }

    public boolean getEntitled() {
        return entitled;
    }
}
