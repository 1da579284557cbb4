/*
 * Holds, immutably, the values that configure the intermediate results screen: description,
 * counter type and value, animation asset, finish icon, the two ad placements and the
 * CompletionFragmentData for the following screen. Fields are package-private and final, so
 * same-package code reads them directly; the shorter constructor delegates to the full one.
 */
package com.beltarix.pro.fragmentWrapper;

import analytics.revenue.AdPlacement;

public class IntermediateFragmentData
{
    final String cleanDescription;
    final int typeOfCounter;
    final String animationAssetName;
    final long enumeratedValue;
    final CompletionFragmentData data;
    final boolean canShowEnumerated;
    final int endAnimIcon;
    final AdPlacement interstitialID;
    final AdPlacement nativeID;

    public IntermediateFragmentData(String cleanDescription,
                                    int typeOfCounter,
                                    String animationAssetName,
                                    long enumeratedValue,
                                    AdPlacement interstitialID,
                                    AdPlacement nativeID,
                                    int endAnimIcon,
                                    CompletionFragmentData data)
    {
        // Delegates with canShowEnumerated = true, so the running counter is shown by default.
        this(cleanDescription,
                typeOfCounter,
                animationAssetName,
                enumeratedValue,
                true,
                interstitialID,
                nativeID,
                endAnimIcon,
                data);
    }

    /**
     * interstitialID comes before nativeID. Both are AdPlacement, so swapping the two arguments still
     * compiles.
     */
    public IntermediateFragmentData(String cleanDescription,
                                    int typeOfCounter,
                                    String animationAssetName,
                                    long enumeratedValue,
                                    boolean canShowEnumerated,
                                    AdPlacement interstitialID,
                                    AdPlacement nativeID,
                                    int endAnimIcon,
                                    CompletionFragmentData data)
    {
        // Stores every argument as given, with no checks for null or for allowed counter types.
        this.cleanDescription = cleanDescription;
        this.typeOfCounter = typeOfCounter;
        this.animationAssetName = animationAssetName;
        this.enumeratedValue = enumeratedValue;
        this.data = data;
        this.canShowEnumerated = canShowEnumerated;
        this.endAnimIcon = endAnimIcon;
        this.interstitialID = interstitialID;
        this.nativeID = nativeID;
    }
}
