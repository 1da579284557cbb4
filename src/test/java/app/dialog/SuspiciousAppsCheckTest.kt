package app.dialog

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.beltarix.pro.Application
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppSuspiciousData
import com.beltarix.pro.favouriteTools.suspiciousApps.data.InstallerSourceData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The suspicious apps check lists the installed apps that no app store installed, with where they
 * came from, and leaves out the apps the user trusted.
 */
@RunWith(RobolectricTestRunner::class)
class SuspiciousAppsCheckTest {

    private fun install(packageName: String, installer: String?) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = packageName
            it.nonLocalizedLabel = packageName
        }
        val pm = Application.getAppContext().packageManager
        shadowOf(pm).installPackage(info)
        if (installer != null) pm.setInstallerPackageName(packageName, installer)
    }

    /** Sends the event and returns the first state of the given kind it leads to. */
    private inline fun <reified T : SuspiciousScanViewModel.UiState> send(
        viewModel: SuspiciousScanViewModel,
        event: SuspiciousScanViewModel.UiEvent,
    ): T {
        val states = mutableListOf<SuspiciousScanViewModel.UiState>()
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        viewModel.states.onEach { states.add(it) }.launchIn(scope)
        viewModel.events.trySend(event)
        val deadline = System.currentTimeMillis() + 10_000
        while (states.none { it is T } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks()
            Thread.sleep(5)
        }
        scope.cancel()
        return states.filterIsInstance<T>().first()
    }

    private fun scan(viewModel: SuspiciousScanViewModel): List<AppSuspiciousData> =
        send<SuspiciousScanViewModel.UiState.ScanCompleted>(viewModel, SuspiciousScanViewModel.UiEvent.Start)
            .appList.sortedBy { it.packageName }

    @Test
    fun scanListsAppsNotInstalledFromAStore() {
        install("com.example.adb", null)
        install("com.example.apk", "com.google.android.packageinstaller")
        install("com.example.play", "com.android.vending")
        val viewModel = SuspiciousScanViewModel(Application.getAppContext() as android.app.Application)

        val found = scan(viewModel)

        assertEquals(listOf("com.example.adb", "com.example.apk"), found.map { it.packageName })
        assertEquals(
            listOf(InstallerSourceData.Unspecified, InstallerSourceData.PackageInstaller),
            found.map { it.installerSource }
        )
    }

    @Test
    fun trustedAppsAreLeftOutOfLaterScans() {
        install("com.example.apk", "com.google.android.packageinstaller")
        val viewModel = SuspiciousScanViewModel(Application.getAppContext() as android.app.Application)

        send<SuspiciousScanViewModel.UiState.Checked>(
            viewModel, SuspiciousScanViewModel.UiEvent.TrustAllApps(scan(viewModel))
        )

        assertEquals(emptyList<AppSuspiciousData>(), scan(viewModel))
    }
}
