/*
 * Turns view intents into short-lived UI events for the threat screens. The view sends
 * ThreatAppIntent values into an unbounded channel, and a single coroutine started in init takes
 * them one at a time and in order. Each intent sets mutableUiState to an event state, yields, and
 * then sets it back to Idle. The yield lets collectors on the same dispatcher see the event before
 * Idle replaces it, because StateFlow keeps only the latest value.
 */
package app.threats

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppThreatData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class ThreatAppManagerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A capacity of Int.MAX_VALUE means an unbounded channel, so sending an intent never suspends
     * the sender.
     */
    private val intentChannel = Channel<ThreatAppIntent>(Int.MAX_VALUE)

    val intents: Channel<ThreatAppIntent>
        get() = intentChannel

    /**
     * Idle is both the starting state and the state every handled intent returns to.
     */
    private val mutableUiState = MutableStateFlow<ThreatAppUiState>(ThreatAppUiState.Idle)

    val uiState: StateFlow<ThreatAppUiState>
        get() = mutableUiState


    /* View -> ViewModel */
    sealed class ThreatAppIntent {
        /**
         * Only ListingState and TrustingState read appList, and only DetailingState reads appData.
         */
        data class SetFragmentState(val fragmentState: AppState, val appList: List<AppThreatData>? = null, val appData: AppThreatData? = null) : ThreatAppIntent()
        object ScanRequest : ThreatAppIntent()
    }

    /* ViewModel -> View */
    sealed class ThreatAppUiState {
        object Idle : ThreatAppUiState()
        object ShowLoading : ThreatAppUiState()
        data class ShowError(val error: String) : ThreatAppUiState()
        data class ShowThreatList(val appList: List<AppThreatData>) : ThreatAppUiState()
        object ShowEmpty : ThreatAppUiState()
        data class ShowDetailInfo(val appData: AppThreatData) : ThreatAppUiState()
        object ShowScanning : ThreatAppUiState()
        data class TrustAllThreats(val appList: List<AppThreatData>) : ThreatAppUiState()
    }

    init {
        // The loop runs in viewModelScope, so it stops when the ViewModel is cleared.
        viewModelScope.launch {
            handleIntents()
        }
    }

    private suspend fun handleIntents() {
        // consumeAsFlow lets the channel be collected only once. Each intent is fully handled,
        // including any delay, before the next one is taken.
        intentChannel.consumeAsFlow().collect {
            when (it) {
                is ThreatAppIntent.ScanRequest -> {
                    // The scan request only flashes the loading state and does no scanning here.
                    mutableUiState.value = ThreatAppUiState.ShowLoading
                    yield()
                    mutableUiState.value = ThreatAppUiState.Idle
                }

                is ThreatAppIntent.SetFragmentState -> {
                    when (it.fragmentState) {
                        AppState.WaitingState -> {
                            // This suspends the whole loop, so intents sent during these 50 ms
                            // wait behind it.
                            delay(50)
                            yield()
                            mutableUiState.value = ThreatAppUiState.ShowEmpty
                            yield()
                            mutableUiState.value = ThreatAppUiState.Idle
                        }
                        AppState.ListingState -> {
                            // Both a null list and an empty list lead to ShowEmpty.
                            if (it.appList.isNullOrEmpty()) {
                                mutableUiState.value = ThreatAppUiState.ShowEmpty
                            } else {
                                mutableUiState.value = ThreatAppUiState.ShowThreatList(it.appList)
                            }
                            yield()
                            mutableUiState.value = ThreatAppUiState.Idle
                        }
                        AppState.ScanningState -> {
                            mutableUiState.value = ThreatAppUiState.ShowScanning
                            yield()
                            mutableUiState.value = ThreatAppUiState.Idle
                        }
                        AppState.DetailingState -> {
                            if (it.appData != null) {
                                mutableUiState.value = ThreatAppUiState.ShowDetailInfo(it.appData)
                            } else {
                                // With no app data, the error text comes from the app's string
                                // resources.
                                val message =
                                    getApplication<Application>().getString(R.string.something_wong)
                                mutableUiState.value = ThreatAppUiState.ShowError(message)
                            }
                            yield()
                            mutableUiState.value = ThreatAppUiState.Idle
                        }
                        AppState.TrustingState -> {
                            // For a null or empty list no event is emitted. Setting Idle when the
                            // state is already Idle produces no new StateFlow emission.
                            if (it.appList.isNullOrEmpty()) {}
                            else
                                mutableUiState.value = ThreatAppUiState.TrustAllThreats(it.appList)
                            yield()
                            mutableUiState.value = ThreatAppUiState.Idle
                        }
                    }
                }
            }
        }
    }
}
