/*
 * Reports which supported messengers are installed on the device, as a stream of scan states. An
 * init block starts collecting the unbounded intent channel in viewModelScope, and each
 * ScanMessengers intent launches a scan on Dispatchers.Default that probes package names through
 * the PackageManager. The scan then publishes either Empty or a result list on the main dispatcher
 * and resets the state to Idle right after.
 */
package app.alltools

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.main.toolsScreen.data.MessengerItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class AllToolsVM(
    application: Application,
) : AndroidViewModel(application) {
    sealed class ScanState {
        object Idle : ScanState()
        data class MessengerCleanerResult(val messengers: List<MessengerItemData>) : ScanState()
        object Empty : ScanState()
    }

    sealed class Intent {
        object ScanMessengers : Intent()
    }

    private val _state: MutableStateFlow<ScanState> = MutableStateFlow(ScanState.Idle)
    val state: StateFlow<ScanState>
        get() = _state

    /**
     * Unlimited capacity means trySend never fails for lack of space while the channel is open.
     */
    val intents: Channel<Intent> = Channel(Channel.UNLIMITED)

    private var packageNames = mutableListOf<String>()

    init {
        viewModelScope.launch {
            handleIntents()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * true means the lookup found it.
     */
    private fun isPackageInstalled(packageName: String, context: Context): Boolean {
        return try {
            context.applicationContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }

    private suspend fun handleIntents() = intents.receiveAsFlow().collect { action ->
        when (action) {
            // Each intent gets its own coroutine, so collection keeps draining the channel while
            // scans run, and two scans may overlap.
            Intent.ScanMessengers -> viewModelScope.launch(Dispatchers.Default) {
                scanMessengers()
            }
        }
    }

    private suspend fun scanMessengers() {
        val messengers = mutableListOf<MessengerItemData>()
        // Either Telegram package name yields a single Telegram entry.
        if (
            isPackageInstalled("org.telegram.messenger", getApplication<Application>())
            || isPackageInstalled("org.telegram.messenger.web", getApplication<Application>())
        ) {
            messengers.add(MessengerItemData(0, MessengerType.Telegram))
        }
        if (isPackageInstalled("com.whatsapp", getApplication<Application>())) {
            messengers.add(MessengerItemData(1, MessengerType.WhatsApp))
        }
        // The result and the reset are both written on Main, and yield lets other Main work run
        // between them.
        withContext(Dispatchers.Main) {
            if (messengers.isEmpty()) {
                _state.value = ScanState.Empty
            } else {
                _state.value = ScanState.MessengerCleanerResult(messengers)
            }
            // Publish the result once, then fall back to idle
            yield()
            _state.value = ScanState.Idle
        }
    }
}
