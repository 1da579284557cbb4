package app.threats

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.beltarix.pro.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The threats check lists the installed apps that were granted a dangerous permission, with the
 * categories of those permissions (3 = camera), and leaves out apps without any.
 */
@RunWith(RobolectricTestRunner::class)
class ThreatScanTest {

    private fun install(packageName: String, permissions: Array<String>) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = packageName
            it.nonLocalizedLabel = packageName
        }
        info.requestedPermissions = permissions
        info.requestedPermissionsFlags = IntArray(permissions.size) { PackageInfo.REQUESTED_PERMISSION_GRANTED }
        shadowOf(Application.getAppContext().packageManager).installPackage(info)
    }

    @Test
    fun scanReportsAppsWithGrantedDangerousPermissions() {
        install("com.example.camera", arrayOf(Manifest.permission.CAMERA))
        install("com.example.plain", arrayOf(Manifest.permission.INTERNET))
        val viewModel = ThreatScanViewModel(Application.getAppContext() as android.app.Application)

        viewModel.actions.trySend(ThreatScanViewModel.UserAction.StartScan)
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiStateFlow.value !is ThreatScanViewModel.ScanState.ScanCompleted &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        val found = (viewModel.uiStateFlow.value as ThreatScanViewModel.ScanState.ScanCompleted).appList
        assertEquals(listOf("com.example.camera"), found.map { it.packageName })
        assertEquals("3", found[0].dangerousPermission)
    }
}
