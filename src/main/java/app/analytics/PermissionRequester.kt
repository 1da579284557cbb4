/*
 * Asks a fragment's user for a configured set of permission groups and reports whether all were
 * granted. Callers create it, add groups and an optional description, then call request. Checking
 * then leads to an immediate all-granted result, a rationale dialog, or the system prompt started
 * through a launcher registered at construction. Every path ends in dispatchResults, which calls
 * the callbacks and then clears the groups, description and callbacks, so each request needs its
 * groups added again.
 */
package app.analytics

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beltarix.pro.R
import java.lang.ref.WeakReference

class PermissionRequester private constructor(
    fragment: Fragment,
) {

    /**
     * Held weakly so the requester does not keep the fragment alive; if the fragment has been
     * collected, checkPermissions does nothing and no callback fires.
     */
    private val fragmentRef: WeakReference<Fragment> = WeakReference(fragment)
    /**
     * Groups accumulate across withPermissions calls and are cleared only after a result is
     * dispatched.
     */
    private val permissionGroups: MutableList<Permission> = mutableListOf()
    private var description: String? = null
    private var onBooleanResult: (Boolean) -> Unit = IgnoreBooleanCallback.instance
    private var onMapResult: (Map<Permission, Boolean>) -> Unit = IgnoreMapCallback.instance

    /**
     * Registered during construction because AndroidX requires result registration before the
     * fragment is started, so create belongs in fragment setup.
     */
    private val launcher: (ActivityResultLauncher<Array<String>>)? = fragment.run {
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            this@PermissionRequester.handleResult(it)
        }
    }
    // region handle result
    private fun handleResult(result: Map<String, Boolean>) {
        dispatchResults(result)
    }
    // endregion

    // region request
    fun request(onResult: (Boolean) -> Unit) {
        // Stored before checking because the result may arrive later, from the dialog buttons or
        // the system callback.
        onBooleanResult = onResult
        checkPermissions()
    }
    // endregion

    // region configuration methods
    fun withDescription(description: String): PermissionRequester =
        apply { this.description = description }

    fun withPermissions(vararg permissionGroups: Permission): PermissionRequester =
        apply { this.permissionGroups.addAll(permissionGroups) }
    // endregion

    // region check permissions
    private fun checkPermissions() {
        fragmentRef.get()?.let { fragment ->
            when {
                // Checked first so no dialog or system prompt appears when everything is already
                // granted; for example, two groups that are both granted yield true at once.
                hasAllPermissions(fragment) -> grantAllPermissions()
                // If any permission in any group needs a rationale, the dialog decides between
                // launching the request and reporting denial.
                shouldShowAnyRationale(fragment) -> showRationaleDialog(fragment)
                else -> launchRequest()
            }
        }
    }
    private fun hasAllPermissions(fragment: Fragment): Boolean =
        permissionGroups.all { isGroupGranted(it, fragment) }

    private fun grantAllPermissions() {
        // Maps every configured permission to true, so the boolean callback receives true.
        val allPermissions = getAllPermissions().associateWith { true }
        dispatchResults(allPermissions)
    }

    private fun getAllPermissions(): Array<String> =
        permissionGroups.flatMap { it.permissions.toList() }.toTypedArray()

    private fun shouldShowAnyRationale(fragment: Fragment): Boolean =
        permissionGroups.any { shouldShowRationale(it, fragment) }
    private fun launchRequest() {
        // Requests the permissions of all groups in one launch; the answer comes back through
        // handleResult.
        launcher?.launch(getAllPermissions())
    }

    // endregion

    // region helpers
    private fun isPermissionGranted(fragment: Fragment, permission: String): Boolean {
        val context = fragment.requireContext()
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun shouldShowRationale(
        permissionGroup: Permission,
        fragment: Fragment
    ): Boolean =
        permissionGroup.permissions.any(fragment::shouldShowRequestPermissionRationale)

    private fun isGroupGranted(group: Permission, fragment: Fragment): Boolean =
        group.permissions.all { isPermissionGranted(fragment, it) }

    private fun dispatchResults(result: Map<String, Boolean>) {
        // True only if every value is true; for an empty map, such as when no groups were added,
        // all() yields true.
        val allGranted = result.values.all { it }
        onBooleanResult(allGranted)
        // Regroups the results by Permission; several strings from one group collapse into one
        // key, and the value of the last one is kept.
        val byGroup = result.mapKeys { (perm, _) -> Permission.fromPermission(perm) }
        onMapResult(byGroup)
        // Runs after both callbacks so a later request starts with no groups, no description and
        // inert callbacks.
        reset()
    }
    // endregion

    // region reset state
    private fun reset() {
        permissionGroups.clear()
        description = null
        onBooleanResult = ResetBooleanCallback.instance
        onMapResult = ResetMapCallback.instance
    }
    // endregion

    // region dialogs
    private fun showRationaleDialog(fragment: Fragment) {
        val context = fragment.requireContext()
        val builder = AlertDialog.Builder(context)
            .setTitle(fragment.getString(R.string.title_dialog))
            .setCancelable(false)
            .setPositiveButton(fragment.getString(R.string.confirm)) { _, _ -> handlePositiveClick() }
            .setNegativeButton(fragment.getString(R.string.cancel)) { _, _ -> handleNegativeClick() }

        // On API 23 to 29 the message uses the sdk_29 string unless a description was set, and
        // from API 30 it uses the sdk_31 string; below 23 no message is set.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.Q) builder.setMessage(
            description ?: fragment.getString(R.string.message_dialog_sdk_29)
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) builder.setMessage(
            description ?: fragment.getString(R.string.message_dialog_sdk_31)
        )
        builder.show()
    }

    private fun handlePositiveClick() {
        launchRequest()
    }

    private fun handleNegativeClick() {
        val allPermissions = getAllPermissions()
        // Cancel reports every permission as denied, so the boolean callback receives false
        // without asking the system.
        val deniedMap = allPermissions.associateWith { false }
        dispatchResults(deniedMap)
    }
    // endregion

    // region companion
    companion object Factory {

        fun create(fragment: Fragment) = PermissionRequester(fragment)
    }
    // endregion

    // region private classes
    private class IgnoreBooleanCallback private constructor(): (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {}

        companion object {

            val instance = IgnoreBooleanCallback()
        }
    }

    private class IgnoreMapCallback private constructor(): (Map<Permission, Boolean>) -> Unit {

        override fun invoke(p1: Map<Permission, Boolean>): Unit = Unit

        companion object {

            val instance = IgnoreMapCallback()
        }
    }

    private class ResetBooleanCallback private constructor(): (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {}

        companion object {

            val instance = ResetBooleanCallback()
        }
    }

    private class ResetMapCallback private constructor(): (Map<Permission, Boolean>) -> Unit {

        override fun invoke(p1: Map<Permission, Boolean>): Unit = Unit

        companion object {

            val instance = ResetMapCallback()
        }
    }
    // endregion


}
