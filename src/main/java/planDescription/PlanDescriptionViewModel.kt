package planDescription

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class PlanDescriptionViewModel(application: Application) : AndroidViewModel(application) {

    sealed class State {
        object LoadingState : State()
        object IdleState : State()
    }

    sealed class Intent {
        object Reset : Intent()
        object Collect : Intent()
    }

    /**
     * Unlimited capacity means offer never rejects an intent for lack of room.
     */
    val intents = Channel<Intent>(Channel.UNLIMITED)

    private val state = MutableStateFlow<State>(State.IdleState)
    private val stateLive = MutableLiveData<State>(State.IdleState)
    val uiState: LiveData<State>
        get() = stateLive


    init {
        viewModelScope.launch { handleIntents() }
    }

    private suspend fun handleIntents() {
        // consumeAsFlow allows only one collection. It runs for the ViewModel's lifetime and stops
        // when viewModelScope is cancelled.
        intents
            .consumeAsFlow()
            .collect(object : FlowCollector<Intent> {
                override suspend fun emit(value: Intent) {
                    when (value) {
                        Intent.Reset -> TODO()
                        Intent.Collect -> {
                            stateLive.value = State.LoadingState
                            // Let observers see the loading state before going back to idle
                            yield()
                            stateLive.value = State.IdleState
                        }
                    }
                }
            })
    }
}
