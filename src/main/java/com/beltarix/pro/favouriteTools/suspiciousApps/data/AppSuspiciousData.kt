/*
 * Holds one installed app's identity, install time, installer source and market-listing state,
 * with the state defaulting to Unknown.
 */
package com.beltarix.pro.favouriteTools.suspiciousApps.data

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class AppSuspiciousData(
    val id: Int,
    val appName: String,
    val packageName: String,
    val installTime: Long,
    val installerSource: InstallerSourceData,
    val appPresentInMarket: AppPlacedInMarketState = AppPlacedInMarketState.Unknown,
) {
    /**
     * Runs the primary constructor, then replaces the default icon.
     */
    constructor(
        id: Int,
        appName: String,
        packageName: String,
        installTime: Long,
        installerSource: InstallerSourceData,
        appPresentInMarket: AppPlacedInMarketState,
        appIcon: Drawable,
    ) : this(id, appName, packageName, installTime, installerSource, appPresentInMarket) {
        this.appIcon = appIcon
    }

    /**
     * This sits outside the primary constructor, so equals and hashCode ignore it and copy()
     * resets it to transparent.
     */
    var appIcon: Drawable = ColorDrawable(Color.TRANSPARENT)
}
