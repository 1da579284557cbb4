/*
 * Turns intents sent into one channel into UI states. Intents can toggle which card tools are
 * enabled, load the tools as one header card plus a list of the rest, or ask to start the first
 * enabled tool. Intents are consumed one at a time, in send order, by a coroutine started at
 * construction, so the map of switches is only touched from that coroutine. Load results go out on
 * a StateFlow and the start request goes out on LiveData, and each result is followed by a reset
 * to the empty state.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.beltarix.pro.R
import com.beltarix.pro.viewModels.data.CardToolData
import app.home.CardToolModels.CardToolType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class CardToolsViewModel(application: Application) : AndroidViewModel(application) {

    sealed class CardToolIntent {
        object StartFirstTool : CardToolIntent()
        object LoadEvent : CardToolIntent()
        data class SetToolState(val cardToolType: CardToolType, val toolState: Boolean) : CardToolIntent()
    }

    sealed class CardToolState {
        object EmptyState : CardToolState()

        data class CardToolHeader(val tool: CardToolData?) : CardToolState()
        data class CardToolStateList(val tools: List<CardToolData>) : CardToolState()
        data class StartFirstTool(val toolType: CardToolType?) : CardToolState()
    }

    /**
     * StateFlow skips a value equal to its current one, so each burst ends back on EmptyState; a
     * later identical header or list then still counts as a change.
     */
    private val _states = MutableStateFlow<CardToolState>(CardToolState.EmptyState)
    private val _stateLiveData = MutableLiveData<CardToolState>(CardToolState.EmptyState)
    val states: StateFlow<CardToolState> = _states
    val liveStates: LiveData<CardToolState> = _stateLiveData
    /**
     * Unlimited capacity means send never suspends and trySend never fails for lack of room. The
     * single collector started in init drains the channel.
     */
    val intents = Channel<CardToolIntent>(Channel.UNLIMITED)

    /**
     * The insertion order of this map defines "first enabled": threats, battery, CPU, suspicious,
     * large files, junk. DUPLICATED_PHOTOS is absent until a SetToolState adds it, which places it
     * last.
     */
    private val toolStates = mutableMapOf(
        CardToolType.THREATS_CHECK to false,
        CardToolType.BATTERY_SAVER to false,
        CardToolType.CPU_COOLER to false,
        CardToolType.SUSPICIOUS_CHECK to false,
        CardToolType.LARGE_FILES to false,
        CardToolType.JUNK_CLEANER to false
    )

    init {
        // viewModelScope runs on the main dispatcher, which LiveData's value setter in
        // StartFirstTool requires. The loop is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            handleIntents()
        }
    }

    private suspend fun handleIntents() {
        // consumeAsFlow allows the channel to be collected only once. Collection suspends on each
        // intent until handleIntent returns, so intents never overlap.
        intents.consumeAsFlow().collect(CardToolsCollector())
    }

    private suspend fun handleIntent(intent: CardToolIntent) {
        when (intent) {
            CardToolIntent.LoadEvent -> {
                // The first enabled tool becomes the header, the other enabled tools form the list
                val selectedTool = toolStates.entries.firstOrNull { it.value }?.key
                if (selectedTool != null) {
                    val toolDataList = mutableListOf<CardToolData>()
                    // Example: with CPU_COOLER and JUNK_CLEANER on, CPU_COOLER is found first, so
                    // the header is the CPU cooler card and the list holds only the junk cleaner
                    // card.
                    toolStates.forEach { (type, selected) ->
                        val toolData = when (type) {
                            CardToolType.THREATS_CHECK -> CardToolData(
                                R.string.threat_title,
                                R.string.threats_desc,
                                R.string.button_start,
                                type
                            )

                            CardToolType.JUNK_CLEANER -> CardToolData(
                                R.string.junk_cleaner_title,
                                R.string.junk_cleaner_desc,
                                R.string.button_start,
                                type
                            )

                            CardToolType.BATTERY_SAVER -> CardToolData(
                                R.string.battery_optimizer_title,
                                R.string.battery_optimize_desc,
                                R.string.button_optimize,
                                type
                            )

                            CardToolType.CPU_COOLER -> CardToolData(
                                R.string.cpu_cooler_title,
                                R.string.cpu_cooler_desc,
                                R.string.button_start,
                                type
                            )

                            CardToolType.SUSPICIOUS_CHECK -> CardToolData(
                                R.string.suspicious_apps_title,
                                R.string.suspicious_apps_desc,
                                R.string.button_start,
                                type
                            )

                            CardToolType.DUPLICATED_PHOTOS -> CardToolData(
                                R.string.photo_title,
                                R.string.duplicate_photos_desc,
                                R.string.button_start,
                                type
                            )

                            CardToolType.LARGE_FILES -> CardToolData(
                                R.string.large_files_title,
                                R.string.large_files_desc,
                                R.string.button_start,
                                type
                            )
                            else -> null
                        }
                        // Types with no card mapping yield null and are skipped. The header is
                        // emitted here, during the loop, before the list.
                        toolData?.run {
                            if (type == selectedTool) {
                                _states.value = CardToolState.CardToolHeader(this)
                            } else if (selected) {
                                toolDataList.add(this)
                            }
                        }
                    }
                    // The yields give collectors a chance to receive the header and the list
                    // before the next value replaces them, since a StateFlow keeps only its latest
                    // value.
                    yield()
                    _states.value = CardToolState.CardToolStateList(toolDataList)
                    yield()
                    _states.value = CardToolState.EmptyState

                } else {
                    // With nothing enabled, a null header and an empty list are still sent so the
                    // UI can clear both.
                    _states.value = CardToolState.CardToolHeader(null)
                    yield()
                    _states.value = CardToolState.CardToolStateList(mutableListOf())
                    yield()
                    _states.value = CardToolState.EmptyState
                }
            }

            is CardToolIntent.SetToolState -> {

                // Types outside this when leave the map unchanged. Setting a type that is not yet
                // in the map adds it at the end of the order.
                when (intent.cardToolType) {
                    CardToolType.THREATS_CHECK -> toolStates[CardToolType.THREATS_CHECK] = intent.toolState
                    CardToolType.JUNK_CLEANER -> toolStates[CardToolType.JUNK_CLEANER] = intent.toolState
                    CardToolType.BATTERY_SAVER -> toolStates[CardToolType.BATTERY_SAVER] = intent.toolState
                    CardToolType.CPU_COOLER -> toolStates[CardToolType.CPU_COOLER] = intent.toolState
                    CardToolType.SUSPICIOUS_CHECK -> toolStates[CardToolType.SUSPICIOUS_CHECK] = intent.toolState
                    CardToolType.DUPLICATED_PHOTOS -> toolStates[CardToolType.DUPLICATED_PHOTOS] = intent.toolState
                    CardToolType.LARGE_FILES -> toolStates[CardToolType.LARGE_FILES] = intent.toolState
                    else -> {}
                }
                yield()
                // Only EmptyState is emitted here; a new header and list appear only on the next
                // LoadEvent.
                _states.value = CardToolState.EmptyState
            }

            CardToolIntent.StartFirstTool -> {
                // This is null when no tool is enabled, and that null is passed on in
                // StartFirstTool.
                val selectedType = toolStates.entries.firstOrNull { it.value }?.key
                yield()
                _stateLiveData.value = CardToolState.StartFirstTool(selectedType)
                yield()
                // LiveData replays its latest value to new observers, so resetting here means an
                // observer that attaches later receives EmptyState rather than the start request
                // again.
                _stateLiveData.value = CardToolState.EmptyState
            }
        }
    }

    /**
     * Adapts the channel's flow to handleIntent; because it is an inner class, it can reach the
     * ViewModel's private state.
     */
    inner class CardToolsCollector : FlowCollector<CardToolIntent> {
        override suspend fun emit(value: CardToolIntent) {
            handleIntent(value)
        }
    }
}
