package com.beltarix.pro.favouriteTools.threatsChecker.data

import android.graphics.drawable.Drawable

/**
 * An installed app that holds dangerous permissions. dangerousPermission lists the permission
 * group codes ("1" to "10") separated by commas.
 */
data class AppThreatData(
    val id: Int,
    val appName: String,
    val packageName: String,
    val dangerousPermission: String,
    val appIcon: Drawable,
)
