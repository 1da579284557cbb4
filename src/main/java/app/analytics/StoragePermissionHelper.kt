/*
 * Requests storage access from a Fragment and reports one Boolean to a callback.
 * requestPermissions stores the callback and picks a path: already granted gives true, a "missing"
 * group shows a rationale dialog, and otherwise the request is launched. On Android 11+ the
 * request opens the all-files-access settings screen. On 6–10 it shows the runtime
 * WRITE_EXTERNAL_STORAGE prompt, or the app details screen after a permanent denial. Every outcome
 * goes through deliverResult, which calls the callback and then resets the state. The
 * activity-result launchers are registered in the constructor, so the helper must be created early
 * in the fragment's lifecycle, because AndroidX rejects registration once the fragment is started.
 */
package app.analytics

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beltarix.pro.R
import java.lang.ref.WeakReference

/**
 * The constructor is private, so instances come from create. The fragment is held weakly; if it is
 * collected, the flow stops without calling back.
 */
@Suppress("DEPRECATION")
class StoragePermissionHelper private constructor(fragment: Fragment) {

    // Слабая ссылка на Fragment
    private val fragmentRef = WeakReference(fragment)

    // 🔹 Список разрешений для запроса (по умолчанию — storage)
    private val permissionGroups = mutableListOf<Permission>(
        Permission.StoragePermission
    )

    // Кастомное сообщение для диалога
    private var customMessage: String? = null

    // Колбэк результата
    private var callback: (Boolean) -> Unit = DefaultCallback

    // ------------------------- ACTIVITY RESULT LAUNCHERS ------------------------- //

    // Launcher для стандартного запроса разрешения
    private val permissionLauncher = fragmentRef.get()?.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) deliverResult(granted)
        else {
            // The result is delivered first, so the permanent-denial flag only changes how the
            // next request is launched.
            deliverResult(granted)
            fragmentRef.get()?.activity?.also { activity ->
                // Проверяем, запрещено ли разрешение навсегда
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // A denial with no rationale to show is treated as permanent, and that request
                    // path switches to the app settings screen. reset never clears this flag.
                    permanentlyDenied = true
                }
            }
        }
    }

    // Launcher для открытия настроек приложения
    private val settingsLauncher = fragmentRef.get()?.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // После возврата проверяем, выдано ли разрешение
        fragmentRef.get()?.let { fragment ->
            if (isPermissionGranted(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The settings screen returns no grant information, so the grant is checked again
                // on return.
                deliverResult(true)
            } else {
                deliverResult(false)
            }
        }
    }

    // Launcher для запроса MANAGE_EXTERNAL_STORAGE на Android 11+
    @RequiresApi(Build.VERSION_CODES.R)
    private val manageStorageLauncher = fragmentRef.get()?.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // On Android 11+ isPermissionGranted checks external-storage-manager status, whatever
        // permission name is passed.
        fragmentRef.get()?.let { fragment ->
            if (isPermissionGranted(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                deliverResult(true)
            } else {
                deliverResult(false)
            }
        }
    }

    // ------------------------- MAIN FLOW ------------------------- //

    fun requestPermissions(callback: (Boolean) -> Unit) {
        // Any callback still pending from an earlier request is replaced.
        this.callback = callback
        runPermissionFlow()
    }

    // Флаг, что разрешение запрещено навсегда
    private var permanentlyDenied: Boolean = false

    private fun runPermissionFlow() {
        // If the fragment is gone, the callback is never invoked.
        val fragment = fragmentRef.get() ?: return
        // The order matters. On 11+, anyGroupMissing is true whenever access is not granted, so
        // the dialog always comes before the settings screen. On 6–10 the dialog appears only
        // after a permanent denial; otherwise the runtime prompt opens directly.
        when {
            // Все разрешения уже выданы
            allGranted(fragment) -> onAllGranted()
            // Нужно объяснить, зачем требуется разрешение
            anyGroupMissing(fragment) -> showRationaleDialog(fragment)
            // Запрашиваем разрешение
            else -> launchRequest()
        }
    }

    // ------------------------- LAUNCH REQUEST ------------------------- //

    private fun launchRequest() {
        when {
            // Android 11+ (R)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val uri = Uri.parse("package:com.beltarix.pro")
                // If no activity handles this settings intent, the launch throws and the caller
                // gets false.
                try {
                    manageStorageLauncher?.launch(
                        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                    )
                } catch (e: Exception) {
                    deliverResult(false)
                }
            }

            // Android 6–10 (M–Q)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                if (!permanentlyDenied) {
                    // Only the first entry of the flattened list is requested.
                    permissionLauncher?.launch(flattenPermissions()[0])
                } else {
                    val appSettingsIntent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.beltarix.pro")
                    ).apply { addCategory(Intent.CATEGORY_DEFAULT) }
                    try {
                        settingsLauncher?.launch(appSettingsIntent)
                    } catch (e: Exception) {
                        deliverResult(false)
                    }
                }
            }

            // Android <6
            else -> deliverResult(true)
        }
    }

    // ------------------------- PERMISSION UTILITIES ------------------------- //

    private fun isPermissionGranted(fragment: Fragment, permission: String): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Environment.isExternalStorageManager()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> ContextCompat.checkSelfPermission(
                fragment.requireContext(),
                permission
            ) == PackageManager.PERMISSION_GRANTED
            else -> true
        }
    }

    private fun isGroupGranted(group: Permission, fragment: Fragment) =
        group.permissions.all { isPermissionGranted(fragment, it) }

    private fun allGranted(fragment: Fragment) =
        permissionGroups.all { isGroupGranted(it, fragment) }

    private fun anyGroupMissing(fragment: Fragment) =
        permissionGroups.any { isGroupMissing(it, fragment) }

    /**
     * On 6–10 this does not check the actual grant; it only reflects permanentlyDenied.
     */
    private fun isGroupMissing(group: Permission, fragment: Fragment) =
        group.permissions.any {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> !isPermissionGranted(fragment, it)
                else -> permanentlyDenied
            }
        }

    // ------------------------- DIALOGS ------------------------- //

    private fun showRationaleDialog(fragment: Fragment) {
        // The dialog is not cancelable, so the user must pick a button. "Allow" calls
        // launchRequest directly, and "Back" ends the flow with false.
        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setTitle(fragment.getString(R.string.permission_title))
            .setCancelable(false)
            .setPositiveButton(fragment.getString(R.string.allow)) { _, _ -> launchRequest() }
            .setNegativeButton(fragment.getString(R.string.go_back)) { _, _ -> deliverResult(false) }

        when {
            // Below Android 6 no message is set, but this dialog is not reached there because
            // isPermissionGranted returns true.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                dialog.setMessage(
                    customMessage ?: fragment.getString(R.string.storage_permission_instruction)
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                dialog.setMessage(
                    customMessage ?: fragment.getString(R.string.all_files_access_desc)
                )
            }
        }

        dialog.show()
    }

    // ------------------------- RESULT ------------------------- //

    private fun onAllGranted() = deliverResult(true)

    /**
     * The callback runs once per flow; afterwards a no-op callback absorbs any later launcher
     * results.
     */
    private fun deliverResult(granted: Boolean) {
        callback(granted)
        reset()
    }

    private fun reset() {
        // Restores a single storage group. permanentlyDenied is left as it is.
        permissionGroups.clear()
        permissionGroups.add(Permission.StoragePermission)
        customMessage = null
        callback = ResetCallback
    }

    // ------------------------- HELPERS ------------------------- //

    private fun flattenPermissions() = mutableListOf<String>().apply {
        // Example: after one addGroup call there are two storage groups, so each of their
        // permissions appears twice.
        permissionGroups.forEach { addAll(it.permissions.toList()) }
    }.toTypedArray()

    // ------------------------- BUILDER ------------------------- //

    fun addGroup() = apply {
        // Returns this for chaining. It only adds another copy of the storage group, which the
        // next reset removes.
        permissionGroups.add(Permission.StoragePermission)
    }

    // ------------------------- COMPANION ------------------------- //

    companion object {
        fun create(fragment: Fragment): StoragePermissionHelper {
            return StoragePermissionHelper(fragment)
        }
    }

    // ------------------------- CALLBACKS ------------------------- //

    private object DefaultCallback : (Boolean) -> Unit { override fun invoke(p1: Boolean) {} }
    /**
     * Both callbacks do nothing. One marks the state before any request, and the other the state
     * after a result.
     */
    private object ResetCallback : (Boolean) -> Unit { override fun invoke(p1: Boolean) {} }
}
