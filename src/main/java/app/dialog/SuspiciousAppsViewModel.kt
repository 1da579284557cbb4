/*
 * Drives a suspicious-apps dialog as a small intent-to-state loop. Callers send Intent values into
 * the channel, and a coroutine started in init reads them one at a time, in order. Each intent
 * becomes a brief UiState pulse on the StateFlow that then returns to Idle. A collector that does
 * not run during the yield may see only Idle and miss the pulse.
 */
package app.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppSuspiciousData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import states.FragmentState

class SuspiciousAppsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Unlimited capacity means senders never suspend, and intents queue while an earlier one is
     * still being handled.
     */
    val intents = Channel<Intent>(Channel.UNLIMITED)

    private val mutableState = MutableStateFlow<UiState>(UiState.Idle)
    val state: StateFlow<UiState> get() = mutableState

    init {
        // The loop lives in viewModelScope, so it stops when the view model is cleared.
        viewModelScope.launch { handleIntents() }
    }

    private suspend fun handleIntents() {
        // Collection is sequential, so one handleIntent call finishes, including any delay, before
        // the next intent is taken.
        intents.receiveAsFlow().collect { intent ->
            handleIntent(intent)
        }
    }

    // Each one-shot state is published, then collectors get a chance to see it before it falls back to Idle.
    private suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Dismiss -> {
                mutableState.value = UiState.Dismissed
                yield()
                mutableState.value = UiState.Idle
            }

            is Intent.Refresh -> {

            }

            is Intent.SetFragmentState -> {

                val fragmentState = intent.fragmentState
                val appList = intent.appList

                when (fragmentState) {
                    FragmentState.Listing -> {
                        if (!appList.isNullOrEmpty())
                            // Going back to Idle in between lets a later ShowSuspiciousList with
                            // an equal list emit again, since StateFlow skips values equal to the
                            // current one.
                            mutableState.value = UiState.ShowSuspiciousList(appList)
                        else
                            mutableState.value = UiState.Refreshing
                        yield()
                        mutableState.value = UiState.Idle
                    }

                    FragmentState.Resetting -> {
                        mutableState.value = UiState.Scanning
                        yield()
                        mutableState.value = UiState.Idle
                    }

                    FragmentState.Trust -> {
                        // With a null or empty list no trust state is published, so collectors see
                        // only Idle.
                        if (!appList.isNullOrEmpty())
                            mutableState.value = UiState.TrustAllSuspicious(appList)
                        yield()
                        mutableState.value = UiState.Idle
                    }

                    FragmentState.Waiting -> {
                        // This suspends the intent loop for 50 ms, holding back every queued
                        // intent.
                        delay(50)
                        mutableState.value = UiState.Refreshing
                        yield()
                        mutableState.value = UiState.Idle
                    }

                }

            }
        }
    }


    sealed class UiState {
        object Initial : UiState()
        object Dismissed : UiState()
        /**
         * Idle is the starting value and the resting value between pulses.
         */
        object Idle : UiState()
        object Scanning : UiState()
        object Refreshing : UiState()
        object Cleared : UiState()
        data class ShowSuspiciousList(val appList: List<AppSuspiciousData>) : UiState()
        data class TrustAllSuspicious(val appList: List<AppSuspiciousData>) : UiState()
    }

    sealed class Intent {
        object Refresh : Intent()
        object Dismiss : Intent()

        data class SetFragmentState(
            val fragmentState: FragmentState,
            val appList: List<AppSuspiciousData>? = null,
            val appData: AppSuspiciousData? = null
        ) : Intent()

    }

}
