package app.dialog

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppPlacedInMarketState
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppSuspiciousData
import com.beltarix.pro.favouriteTools.suspiciousApps.data.InstallerSourceData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * The suspicious-apps check: an installed app (not a system app, not this one) is suspicious when
 * no app store installed it, unless the user trusted it before.
 */
class SuspiciousScanViewModel(application: Application) : AndroidViewModel(application) {

    sealed class UiEvent {
        object Start : UiEvent()
        data class StartMarketCheck(val appList: List<AppSuspiciousData>) : UiEvent()
        data class TrustAllApps(val appList: List<AppSuspiciousData>) : UiEvent()
        data class UninstallApp(val app: AppSuspiciousData) : UiEvent()
    }

    sealed class UiState {
        object Idle : UiState()
        /**
         * progress is a percentage, below 100 while apps are processed.
         */
        data class ProcessedElement(val icon: Drawable?, val appName: String?, val progress: Int) : UiState()
        data class ScanCompleted(val appList: List<AppSuspiciousData>) : UiState()
        data class MarketCheckResult(val appList: List<AppSuspiciousData>) : UiState()
        data class RemoveFromSuspiciousList(val removedApp: AppSuspiciousData) : UiState()
        object Cleared : UiState()
        object Checked : UiState()
    }

    /**
     * Unlimited capacity: trySend never fails, and events are handled one at a time, in order.
     */
    val events = Channel<UiEvent>(Channel.UNLIMITED)

    private val mutableStates = MutableStateFlow<UiState>(UiState.Idle)
    val states: StateFlow<UiState> get() = mutableStates

    private val prefs = application.getSharedPreferences("SuspiciousAppsManager", Context.MODE_PRIVATE)

    /**
     * Installers of app stores (Google Play and its old feedback installer, Amazon, Samsung,
     * Huawei, Xiaomi, OPPO, vivo, RuStore, F-Droid).
     */
    private val storeInstallers = setOf(
        "com.android.vending", "com.google.android.feedback", "com.amazon.venezia",
        "com.sec.android.app.samsungapps", "com.huawei.appmarket", "com.xiaomi.market",
        "com.heytap.market", "com.oppo.market", "com.bbk.appstore", "ru.vk.store",
        "org.fdroid.fdroid"
    )

    private val packageInstallers = setOf(
        "com.google.android.packageinstaller", "com.android.packageinstaller",
        "com.samsung.android.packageinstaller"
    )

    init {
        viewModelScope.launch {
            events.receiveAsFlow().collect { handleEvent(it) }
        }
    }

    /**
     * Each one-shot state is published, collectors get a chance to see it, then it falls back to
     * Idle, so an equal state can be published again and a new view does not replay it.
     */
    private suspend fun publish(state: UiState) {
        mutableStates.value = state
        yield()
        mutableStates.value = UiState.Idle
    }

    private suspend fun handleEvent(event: UiEvent) {
        when (event) {
            UiEvent.Start -> scan()

            // No market service is named, so nothing is looked up: each app keeps
            // AppPlacedInMarketState.Unknown, none counts as Listed, and the list goes on as found.
            is UiEvent.StartMarketCheck -> publish(UiState.MarketCheckResult(event.appList))

            is UiEvent.TrustAllApps -> {
                for ((index, app) in event.appList.withIndex()) {
                    // Trusted packages are left out of later scans.
                    prefs.edit().putBoolean(app.packageName, true).apply()
                    publish(UiState.ProcessedElement(app.appIcon, app.appName, index * 100 / event.appList.size))
                    delay(32L)
                }
                publish(UiState.Checked)
            }

            is UiEvent.UninstallApp -> {
                publish(UiState.RemoveFromSuspiciousList(event.app))
                // Gives the list's diff time to commit, so the screen counts the rows left.
                delay(50L)
                publish(UiState.Cleared)
            }
        }
    }

    private suspend fun scan() {
        val context = getApplication<Application>()
        val pm = context.packageManager
        val found = ArrayList<AppSuspiciousData>()
        publish(UiState.ProcessedElement(null, null, 0))

        val apps = withContext(Dispatchers.Default) {
            pm.getInstalledApplications(0).filter {
                it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName
            }
        }

        for ((index, app) in apps.withIndex()) {
            val appName = app.loadLabel(pm).toString()
            val appIcon = app.loadIcon(pm)
            publish(UiState.ProcessedElement(appIcon, appName, index * 100 / apps.size))
            // Spaces out the progress updates.
            delay(10L)

            val installerSource = installerSourceOf(pm, app.packageName)
            if (installerSource != InstallerSourceData.AppStore && !prefs.getBoolean(app.packageName, false)) {
                // The package can be removed between listing and this lookup.
                val installTime = try {
                    pm.getPackageInfo(app.packageName, 0).firstInstallTime
                } catch (e: PackageManager.NameNotFoundException) {
                    continue
                }
                found.add(
                    AppSuspiciousData(
                        found.size, appName, app.packageName, installTime, installerSource,
                        AppPlacedInMarketState.Unknown, appIcon
                    )
                )
            }
        }

        publish(UiState.ScanCompleted(found))
    }

    @Suppress("DEPRECATION")
    private fun installerSourceOf(pm: PackageManager, packageName: String): InstallerSourceData {
        val installer = try {
            pm.getInstallerPackageName(packageName)
        } catch (e: IllegalArgumentException) {
            // Thrown when the package is no longer installed.
            null
        }
        return when {
            installer.isNullOrEmpty() -> InstallerSourceData.Unspecified
            installer in storeInstallers -> InstallerSourceData.AppStore
            installer in packageInstallers -> InstallerSourceData.PackageInstaller
            // adb install
            installer == "com.android.shell" -> InstallerSourceData.DebugTool
            else -> InstallerSourceData.Unrecognized
        }
    }
}
