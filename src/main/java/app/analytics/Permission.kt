/*
 * Models each requestable permission group as a sealed singleton holding its manifest permission
 * strings, and maps a single string back to its group.
 */
package app.analytics

import android.Manifest
import android.os.Build
import androidx.annotation.RequiresApi

sealed class Permission(val permissions: Array<String>) {

    object StoragePermission: Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    object NotificationPermission: Permission(arrayOf(Manifest.permission.POST_NOTIFICATIONS))

    companion object Lookup {

        /**
         * Throws IllegalArgumentException for any string not listed here, so callers may only pass
         * permissions that belong to a declared group.
         */
        fun fromPermission(permission: String): Permission = when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> StoragePermission
            Manifest.permission.POST_NOTIFICATIONS -> NotificationPermission
            else -> throw IllegalArgumentException("Unknown permission: $permission")
        }
    }


}
