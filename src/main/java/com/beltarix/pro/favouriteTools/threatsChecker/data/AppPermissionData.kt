package com.beltarix.pro.favouriteTools.threatsChecker.data

import android.graphics.drawable.Drawable

/**
 * One dangerous-permission group of an app, as the threat details list shows it.
 */
data class AppPermissionData(
    val id: Int,
    val permGroupName: String,
    val permGroupDescription: String,
    val permGroupIcon: Drawable,
)
