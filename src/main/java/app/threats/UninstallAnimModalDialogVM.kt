/*
 * Turns dialog intents sent through an unbounded channel into short-lived UI states. A coroutine
 * started at construction collects the channel in viewModelScope. Each intent sets ConfirmingState
 * or DismissedState, yields, then falls back to IdleState.
 */
package app.threats

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class UninstallAnimModalDialogVM(application: Application) : AndroidViewModel(application) {
    sealed class DialogState {
        object IdleState : DialogState()
        object ConfirmingState : DialogState()
        object DismissedState : DialogState()
    }
    sealed class DialogIntent {
        object ConfirmIntent : DialogIntent()
        object DismissIntent : DialogIntent()
    }

    /**
     * With UNLIMITED capacity, trySend on events never fails for lack of room, and intents are
     * handled one at a time in the order they were sent.
     */
    private val stateEvents = Channel<DialogIntent>(Channel.UNLIMITED )

    private val mutableUiState = MutableStateFlow<DialogState>(DialogState.IdleState)

    // Expose screen UI state
    val uiState: StateFlow<DialogState> get() = mutableUiState

    val events: Channel<DialogIntent> get() = stateEvents

    init{
        viewModelScope.launch {
            collectIntents()
        }
    }

    private suspend fun collectIntents()  {
        stateEvents.receiveAsFlow()
            .collect(StateCollector())
    }

    private inner class StateCollector : FlowCollector<DialogIntent>{
        override suspend fun emit(value: DialogIntent) {
            if(value == DialogIntent.ConfirmIntent){
                mutableUiState.value =  DialogState.ConfirmingState
                // The yield gives other coroutines on the same dispatcher, such as the dialog's
                // collector, a chance to see the brief state. Going back to Idle lets a second
                // ConfirmIntent emit Confirming again, because a StateFlow ignores a value equal
                // to its current one.
                yield()
                mutableUiState.value =  DialogState.IdleState
            } else if(value == DialogIntent.DismissIntent){
                mutableUiState.value =  DialogState.DismissedState
                yield()
                mutableUiState.value =  DialogState.IdleState
            }
        }
    }

}
