/*
 * Scans installed non-system apps for granted or dangerous permissions, grouped into ten numbered
 * categories, and lets the user mark apps as trusted. The UI sends UserAction values into an
 * unlimited channel, and one collector started in init handles them in order. Every outcome is
 * written to a single MutableStateFlow, usually followed by a reset to Idle so that an equal state
 * can be emitted again. Trust is kept as boolean SharedPreferences entries keyed by package name,
 * and later scans skip trusted packages. A scan runs as a separate job on Dispatchers.Default, so
 * CancelScan can still be handled while it runs.
 */
package app.threats

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppThreatData
import java.util.concurrent.CancellationException
import kotlin.math.round
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.receiveAsFlow

class ThreatScanViewModel(application: Application) : AndroidViewModel(application) {

    companion object {}

    /**
     * Actions the UI sends through the actions channel and ActionCollector handles.
     */
    sealed class UserAction {
        object StartScan : UserAction()
        data class TrustAllApps(val appList: List<AppThreatData>) : UserAction()
        data class TrustOneApp(val trustApp: AppThreatData) : UserAction()
        object CancelScan : UserAction()
        data class UninstallApp(val trustApp: AppThreatData) : UserAction()
    }

    /**
     * States published through uiStateFlow, each usually followed by Idle.
     */
    sealed class ScanState {
        object Idle : ScanState()
        data class ProcessedElement(val iconDrawable: Drawable?, val appName: String?, val progressValue: Int) : ScanState()
        data class ScanCompleted(val appList: List<AppThreatData>) : ScanState()
        data class RemoveFromThreatList(val appRemoved: AppThreatData) : ScanState()
        object Cleared : ScanState()
        object Trusting : ScanState()
    }

    /**
     * The channel is unlimited, so sending never suspends. Actions are handled strictly one at a
     * time, so a TrustAllApps run with its delays holds back later actions until it finishes.
     */
    val actions = Channel<UserAction>(Channel.UNLIMITED)

    /**
     * This is a read-only view of uiState; the getter reads the field only when accessed, so
     * declaring it after this line is fine.
     */
    val uiStateFlow: StateFlow<ScanState> get() = uiState
    private val uiState = MutableStateFlow<ScanState>(ScanState.Idle)

    private val prefs: SharedPreferences

    private var scanJob: Job? = null

    /**
     * Initializers run in declaration order, so the permission lists below are assigned after this
     * block; actions can only arrive once the constructor has returned.
     */
    init {
        viewModelScope.launch {
            collectActions()
        }

        // Entries map a package name to true once it is trusted; a missing key means untrusted.
        prefs = application.getSharedPreferences("ThreatsManager", Context.MODE_PRIVATE)
    }

    private suspend fun collectActions() {
        actions.receiveAsFlow().collect(ActionCollector())
    }

    /**
     * categoryOf uses these lists to turn permission names into category numbers; each name
     * appears in only one list.
     */
    private val phonePermissions = listOf(
        Manifest.permission.ACCEPT_HANDOVER,
        Manifest.permission.ANSWER_PHONE_CALLS,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_PHONE_NUMBERS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.SEND_SMS,
        Manifest.permission.USE_SIP,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_MMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.ADD_VOICEMAIL,
        Manifest.permission.GET_ACCOUNTS
    ) // Category 1: Phone

    private val locationPermissions = listOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,

        Manifest.permission.ACCESS_MEDIA_LOCATION
    ) // Category 2: Location

    private val cameraPermissions = listOf(
        Manifest.permission.CAMERA
    ) // Category 3: Camera

    private val contactsPermissions = listOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    ) // Category 4: Contacts

    private val calendarPermissions = listOf(
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    ) // Category 5: Calendar

    private val bluetoothPermissions = listOf(
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN
    ) // Category 6: Bluetooth

    private val microphonePermissions = listOf(
        Manifest.permission.RECORD_AUDIO
    ) // Category 7: Microphone

    private val storagePermissions = listOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,

        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,

        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) // Category 8: Storage

    private val sensorPermissions = listOf(
        Manifest.permission.ACTIVITY_RECOGNITION,
        Manifest.permission.BODY_SENSORS,
        Manifest.permission.BODY_SENSORS_BACKGROUND
    ) // Category 9: Sensors

    private val nearbyPermissions = listOf(
        Manifest.permission.NEARBY_WIFI_DEVICES,
        Manifest.permission.UWB_RANGING
    ) // Category 10: Nearby

    private inner class ActionCollector : FlowCollector<UserAction> {
        override suspend fun emit(value: UserAction) {
            when (value) {
                UserAction.StartScan -> {
                    // Each StartScan replaces this reference, so CancelScan reaches only the most
                    // recently launched scan.
                    scanJob = viewModelScope.launch(Dispatchers.Default) {
                        // The same list instance is later handed to ScanCompleted.
                        val threatedAppList = ArrayList<AppThreatData>()
                        // Only records the last processed index for the end-of-scan log.
                        var index = 0

                        // Resets the UI progress to zero with no app before any work starts.
                        withContext(Dispatchers.Main) {
                            uiState.value = ScanState.ProcessedElement(null, null, 0)
                            yield()
                            uiState.value = ScanState.Idle
                        }

                        // On the JVM the coroutine CancellationException is this same class, so
                        // cancellation thrown by yield or delay is caught here and the loop stops.
                        try {
                            val pm = getApplication<com.beltarix.pro.Application>().packageManager
                            val installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
                            yield()
                            val appList = installedApps
                                .filter { app ->
                                    !(app.flags and ApplicationInfo.FLAG_SYSTEM != 0) && app.packageName != com.beltarix.pro.Application.packageName
                                }
                            // Percent of progress per app, kept below 100 by a random offset of 2
                            // to 4. For example, 48 apps with offset 4 give 96 / 48 = 2.0. Only an
                            // empty list yields 100; a single app gives at most 98.
                            val baseValue = appList.run {
                                if (isEmpty()) 100F else {
                                    val offset = Random.nextInt(2, 5)
                                    (100F - offset) / size
                                }
                            }

                            // Reached only when no app qualifies, so an empty result is reported
                            // at once.
                            if (baseValue >= 100F) {
                                withContext(Dispatchers.Main) {
                                    uiState.value = ScanState.ScanCompleted(threatedAppList)
                                    yield()
                                    uiState.value = ScanState.Idle
                                }
                                return@launch
                            }

                            for ((appIndex, app) in appList.withIndex()) {
                                var appName: String
                                var appIcon: Drawable
                                yield()
                                // yield and delay are the points where cancellation from
                                // CancelScan takes effect.
                                delay(10L)

                                // Label and icon loading and the state update run on Main, and the
                                // values are kept for a possible AppThreatData.
                                withContext(Dispatchers.Main) {
                                    appName = app.loadLabel(pm).toString()
                                    appIcon = app.loadIcon(pm)

                                    uiState.value = ScanState.ProcessedElement(
                                        appIcon, appName,
                                        round(appIndex * baseValue).toInt()
                                    )
                                    index = appIndex

                                    yield()
                                    uiState.value = ScanState.Idle
                                }

                                // Trusted apps still advance the progress display but are never
                                // inspected.
                                if (!isTrusted(app.packageName)) {
                                    val permissionSet = mutableSetOf<String>()
                                    // A package that can no longer be found gives null, and the
                                    // app adds no categories.
                                    val packageInfo = try {
                                        pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        null
                                    }

                                    if (packageInfo != null) {
                                        // These are the permissions the package itself defines. A
                                        // name counts only when its protectionLevel equals
                                        // PROTECTION_DANGEROUS exactly and it appears in one of
                                        // the lists.
                                        packageInfo.permissions?.forEach { permission ->
                                            if (permission.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                                                permissionSet.categoryOf(permission.name)?.let {
                                                    permissionSet.add(it)
                                                }
                                            }
                                        }

                                        // The flags array runs parallel to requestedPermissions,
                                        // so index i pairs a flag with its name. The set keeps
                                        // each category once however many permissions match.
                                        packageInfo.requestedPermissionsFlags?.let { flags ->
                                            for (i in flags.indices) {
                                                if ((flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                                                    permissionSet.categoryOf(packageInfo.requestedPermissions[i])?.let {
                                                        permissionSet.add(it)
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // mutableSetOf keeps insertion order, so camera then location
                                    // gives "[3, 2]", which becomes "3, 2". An empty set becomes
                                    // "" and the app is not flagged.
                                    val permissionList = permissionSet.toString()
                                        .removePrefix("[").removeSuffix("]")

                                    if (permissionList.isNotEmpty()) {
                                        // Ids follow the order in which apps were flagged: 0, 1, 2
                                        // and so on.
                                        threatedAppList.add(
                                            AppThreatData(
                                                threatedAppList.size,
                                                appName,
                                                app.packageName,
                                                permissionList.removeSuffix(",\n"),
                                                appIcon
                                            )
                                        )
                                        yield()
                                    }
                                }
                            }
                        } catch (e: CancellationException) {
                            android.util.Log.d("ThreatScanVM", "handleIntents: ${e.message}")
                        }

                        // After cancellation the job is no longer active, so withContext throws on
                        // entry and no ScanCompleted is sent; CancelScan publishes Cleared
                        // instead.
                        withContext(Dispatchers.Main) {
                            android.util.Log.d("ThreatScanVM", "handleIntents: Scan end $index")
                            uiState.value = ScanState.ScanCompleted(threatedAppList)
                        }
                    }
                }
                is UserAction.TrustAllApps -> {
                    // Same progress formula as the scan, applied to the list being trusted.
                    val baseValue = value.appList.run {
                        if (isEmpty()) 100F else {
                            val offset = Random.nextInt(2, 5)
                            (100F - offset) / size
                        }
                    }

                    // An empty list just signals Trusting and returns to Idle.
                    if (baseValue >= 100F) {
                        uiState.value = ScanState.Trusting
                        yield() // yielding
                        uiState.value = ScanState.Idle
                        return
                    }

                    var index = 0
                    value.appList.forEach { appData ->
                        persistTrust(appData.packageName)
                        // With 24 apps and offset 4, the step is 4.0, so the third app shows 8.
                        uiState.value = ScanState.ProcessedElement(
                            iconDrawable = appData.appIcon,
                            appName = appData.appName,
                            progressValue = round(index * baseValue).toInt()
                        )

                        yield() // yielding
                        index++

                        uiState.value = ScanState.Idle
                        delay(32L)
                    }

                    // Unlike the other branches, this final Trusting is left in place with no
                    // reset to Idle.
                    uiState.value = ScanState.Trusting
                }
                is UserAction.TrustOneApp -> {
                    // Trust is saved before the UI is told to drop the app, so a later scan skips
                    // it.
                    persistTrust(value.trustApp.packageName)
                    uiState.value = ScanState.RemoveFromThreatList(value.trustApp)

                    yield() // yielding

                    uiState.value = ScanState.Idle
                }
                UserAction.CancelScan -> {
                    // cancel does not wait for the scan job to stop; the job's catch block runs on
                    // its own dispatcher.
                    scanJob?.cancel()
                    yield() // yielding

                    uiState.value = ScanState.Cleared
                    uiState.value = ScanState.Idle
                }
                is UserAction.UninstallApp -> {
                    // Only removes the entry from the displayed list; trust is not saved, so a
                    // later scan can flag the app again.
                    uiState.value = ScanState.RemoveFromThreatList(value.trustApp)

                    yield() // yielding

                    uiState.value = ScanState.Idle
                }
            }
        }
    }

    private fun isTrusted(packageName: String): Boolean {
       // Unknown packages default to false, so they are scanned.
       return prefs.getBoolean(packageName, false)
    }

    private fun persistTrust(packageName: String) {
        // apply writes asynchronously, but the in-memory value is visible to isTrusted at once.
        prefs.edit().putBoolean(packageName, true).apply()
    }

    /**
     * A null name matches no list and returns null, as does any name outside the ten lists. The
     * receiver set is not read.
     */
    private fun MutableSet<String>.categoryOf(permission: String?): String? {
        return when {
            phonePermissions.contains(permission) -> "1"
            locationPermissions.contains(permission) -> "2"
            cameraPermissions.contains(permission) -> "3"
            contactsPermissions.contains(permission) -> "4"
            calendarPermissions.contains(permission) -> "5"
            bluetoothPermissions.contains(permission) -> "6"
            microphonePermissions.contains(permission) -> "7"
            storagePermissions.contains(permission) -> "8"
            sensorPermissions.contains(permission) -> "9"
            nearbyPermissions.contains(permission) -> "10"
            else -> null
        }
    }
}
