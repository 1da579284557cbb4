/*
 * A closed set of states for whether an app is listed in a market, including in-progress and
 * failed lookups.
 */
package com.beltarix.pro.favouriteTools.suspiciousApps.data

import androidx.annotation.Keep

@Keep
sealed class AppPlacedInMarketState {
    object Listed : AppPlacedInMarketState()
    object Unknown : AppPlacedInMarketState()
    object NotListed : AppPlacedInMarketState()
    object Checking : AppPlacedInMarketState()
    object Failed : AppPlacedInMarketState()
}
