/*
 * Turns button intents from an unbounded channel into short-lived UI states. A collector launched
 * at construction maps Retry to Exit and Dismiss to Dismissed, then falls back to Idle.
 */
package app.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class NoInternetDialogViewModel(application: Application) : AndroidViewModel(application) {
    sealed class Intent {
        object Retry : Intent()
        object Dismiss : Intent()
    }

    sealed class UiState {
        object Dismissed : UiState()
        object Idle : UiState()
        object Exit : UiState()
    }

    /**
     * With unlimited capacity, trySend from the dialog never fails for lack of space.
     */
    val intents = Channel<Intent>(Channel.UNLIMITED)

    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> get() = _uiState

    private suspend fun collectIntents() {
        intents.receiveAsFlow()
            .collect {
                when (it) {
                    Intent.Retry -> {
                        _uiState.value = UiState.Exit
                        // Suspends so collectors get a chance to see Exit before the reset. The
                        // reset to Idle stops a later collector from receiving a stale Exit and
                        // closing at once.
                        yield()
                        _uiState.value = UiState.Idle
                    }

                    Intent.Dismiss -> {
                        _uiState.value = UiState.Dismissed
                        yield()
                        _uiState.value = UiState.Idle
                    }
                }
            }
    }

    init {
        viewModelScope.launch { collectIntents() }
    }
}
