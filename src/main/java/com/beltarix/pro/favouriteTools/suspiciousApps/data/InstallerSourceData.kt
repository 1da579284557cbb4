/*
 * A closed set of categories for where an installed app came from; as singleton objects, the cases
 * compare by identity and allow exhaustive when checks.
 */
package com.beltarix.pro.favouriteTools.suspiciousApps.data

import androidx.annotation.Keep

@Keep
sealed class InstallerSourceData {
    object Unspecified : InstallerSourceData()
    object Preinstalled : InstallerSourceData()
    object Sideloaded : InstallerSourceData()
    object Browser : InstallerSourceData()
    object PackageInstaller : InstallerSourceData()
    object AppStore : InstallerSourceData()
    object ManualInstall : InstallerSourceData()
    object DebugTool : InstallerSourceData()
    object Unrecognized : InstallerSourceData()
}
