package com.beltarix.pro.billing.localdb;

/**
 * A subscription offer the store returned, kept as the store's JSON of its details.
 */
public class AugmentedSkuDetails {

    private final String originalJson;

    public AugmentedSkuDetails(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
