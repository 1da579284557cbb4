/*
 * Pairs an integer id with an integer value, compared by both.
 */
package com.beltarix.pro.favouriteTools.suspiciousApps.data

import androidx.annotation.Keep

@Keep
data class MarketResponse(
    val id: Int,
    val value: Int
)
