/*
 * Holds the values for the notification completion screen; showNotificationCompletion copies each
 * field into the Bundle it passes to that screen. The fields are final and package-private, so
 * they are fixed at construction and read only within this package.
 */
package com.beltarix.pro.fragmentWrapper;

import analytics.revenue.AdPlacement;

public class CompletionArgs {
   final String cleanDescription;
   final String finishDescription;
   final int counterType;
   final String animationAsset;
   final long enumeratedValue;
   final CompletionFragmentData completionData;
   final boolean canShowEnumerated;
   final int endAnimIcon;
   final AdPlacement interstitialId;
   final AdPlacement nativeId;
   final String toolName;

   /**
    * Shorter form: finishDescription becomes an empty string and canShowEnumerated becomes true,
    * while the other values pass through unchanged.
    */
   public CompletionArgs(String cleanDescription, int counterType, String animationAsset, long enumeratedValue, AdPlacement interstitialId, AdPlacement nativeId, int endAnimIcon, CompletionFragmentData completionData, String tool_name) {
      this(cleanDescription, "", counterType, animationAsset, enumeratedValue, true, interstitialId, nativeId, endAnimIcon, completionData, tool_name);
   }
   /**
    * Assigns every field as given, including nulls; the tool_name parameter fills toolName.
    */
   public CompletionArgs(String cleanDescription, String finishDescription, int counterType, String animationAsset, long enumeratedValue, boolean canShowEnumerated, AdPlacement interstitialId, AdPlacement nativeId, int endAnimIcon, CompletionFragmentData completionData, String tool_name) {
      this.cleanDescription = cleanDescription;
      this.finishDescription = finishDescription;
      this.counterType = counterType;
      this.animationAsset = animationAsset;
      this.enumeratedValue = enumeratedValue;
      this.completionData = completionData;
      this.canShowEnumerated = canShowEnumerated;
      this.endAnimIcon = endAnimIcon;
      this.interstitialId = interstitialId;
      this.nativeId = nativeId;
      this.toolName = tool_name;
   }
}
