/*
 * Turns intents into plan and premium updates through the DAOs, and publishes the results as
 * short-lived UI states. Intents go into an unbounded channel and are read one at a time by a
 * coroutine started in init. Branches that launch their own IO coroutine let the next intent start
 * before their work ends. Results reach the UI through four LiveData and one StateFlow. Most
 * states are pulsed: a state is set, the coroutine yields, then the value returns to HiddenState.
 * A second collector mirrors premium data into AppHelper and the subscription state.
 */
package app.cleanup3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.analytics.AppHelper
import app.dayplan.AppRepository
import app.dayplan.DayListRepository
import app.dayplan.NDaysPlanDao
import app.dayplan.TotalInfoDao
import com.beltarix.pro.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import datetime.DateTime
import java.util.Calendar
import kotlin.math.abs

/**
 * The parameter names do not match their types: rewardedActionDao is an AppRepository,
 * nDaysPlanDao is a DayListRepository, and totalDaysStateDao holds the per-day records.
 */
class InteractionWithNDaysDBVM constructor(private val totalInfoDao: TotalInfoDao, private val totalDaysStateDao: NDaysPlanDao, private val rewardedActionDao: AppRepository, private val nDaysPlanDao: DayListRepository) : ViewModel()  {
    // events
    sealed class Intent {
        /**
         * actionId names a mandatory action of the current day and is also the key used to look up
         * its coin reward.
         */
        data class GetMandatoryActionRewardIntent(val actionId: Int): Intent()
        object RefreshIntent: Intent()
        object LoadDataIntent: Intent()
        object CheckPopupIntent: Intent()
        /**
         * Only actionId values 1 to 5 have an effect; any other value is ignored.
         */
        data class MandatoryToolClickedIntent(val actionId: Int): Intent()
        /**
         * When flag is true, the day change is announced through the dialog state; when it is
         * false, the day date in the default shared preferences is reset instead.
         */
        data class LoadPlanIntent(val flag: Boolean) : Intent()
        data class SetSubscriptionState(val isActive: Boolean) : Intent()
    }

    /**
     * Each object is a shared singleton used across all five state streams, and HiddenState is the
     * resting value each stream returns to.
     */
    sealed class UiState {
        object EmptyState : UiState()
        object LoadingState: UiState()
        object IdleState : UiState()
        object ShowingState: UiState()
        object HiddenState : UiState()
        object ReadyState: UiState()
        object DoneState: UiState()
        object NotDoneState: UiState()
        object ErrorState : UiState()
        object ClosedState : UiState()
        object UpdatedState: UiState()
        object PendingState: UiState()
        object OpenTallaLiaState: UiState()
        object OpenBatterySaverState: UiState()
        object OpenTallaRixState: UiState()
        object OpenThreatsCheckState: UiState()
        object OpenSuspiciousCheckState: UiState()
    }

    /**
     * Set after a reward has been granted and cleared by CheckPopupIntent, so each reward leads to
     * at most one ClosedState pulse. It is only touched on the view model's context.
     */
    private var initialized = false
    /**
     * Makes the completed-check and the mark on a day action one step, so two concurrent reward
     * intents for the same action grant coins once.
     */
    private val rewardMutex = Mutex()
    /**
     * With a capacity of Int.MAX_VALUE the channel is unlimited, so senders never suspend, however
     * slowly intents are handled.
     */
    private val intents = Channel<Intent>(Int.MAX_VALUE)
    /**
     * Written only by LoadDataIntent; being a StateFlow, it keeps only the latest value.
     */
    private val stateFlow = MutableStateFlow<UiState>(UiState.HiddenState)
    /**
     * Written only by the premium collector in init: DoneState when premium is active, ReadyState
     * otherwise.
     */
    private val loadingState: MutableLiveData<UiState> = MutableLiveData<UiState>(UiState.HiddenState)
    /**
     * Pulsed by LoadPlanIntent when a day is opened, is still pending, or advances.
     */
    private val actionState = MutableLiveData<UiState>(UiState.HiddenState)
    /**
     * Pulsed by MandatoryToolClickedIntent with the screen state that matches the action id.
     */
    private val rewardState = MutableLiveData<UiState>(UiState.HiddenState)
    /**
     * Pulsed to ClosedState by CheckPopupIntent after a reward.
     */
    private val popupState = MutableLiveData<UiState>(UiState.HiddenState)


    init {
        // Runs on viewModelScope's default main dispatcher, so branches that don't launch their
        // own coroutine can set LiveData values directly.
        viewModelScope.launch { collectIntents() }
        // The premium data is read on IO, and each emission switches back to the view model's
        // context before setting loadingState, because LiveData.value must be set on the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            totalInfoDao.getPremDataFlow().collect {
                // Each emission writes the purchase flag, even when it has not changed.
                AppHelper.setProductPurchased(Application.getInstance(), it.isPremiumActive)
                if(it.isPremiumActive){
                    withContext(viewModelScope.coroutineContext) {
                        loadingState.value = UiState.DoneState
                    }
                } else {
                    withContext(viewModelScope.coroutineContext) {
                        loadingState.value = UiState.ReadyState
                    }
                }
            }
        }
    }

    fun getAnimationState(): LiveData<UiState> = popupState

    fun getIntents(): Channel<Intent> = intents

    fun getDialogState(): LiveData<UiState> = actionState

    fun getStateFlow(): StateFlow<UiState> = stateFlow

    fun getSubscriptionState(): LiveData<UiState> = loadingState

    fun getToolState(): LiveData<UiState> = rewardState

    /**
     * Each intent is handled fully before the next one is received, up to the point where a branch
     * launches its own coroutine.
     */
    private suspend fun collectIntents() {
        intents.receiveAsFlow().collect {
            handleIntent(it)
        }
    }

    // True when the date lies at least numberOfDays whole days before today
    private fun isDateAllowed(date: DateTime, numberOfDays: Int = 1): Boolean {
        // month-1 converts to Calendar's zero-based months, so DateTime months are treated as 1 to
        // 12.
        val selected = Calendar.getInstance()
        selected.set(Calendar.YEAR, date.year)
        selected.set(Calendar.MONTH, date.month-1)
        selected.set(Calendar.DAY_OF_MONTH, date.day)
        selected.set(Calendar.HOUR_OF_DAY, 0)
        selected.set(Calendar.MINUTE, 0)
        selected.set(Calendar.SECOND, 0)
        selected.set(Calendar.MILLISECOND, 0)
        // Both calendars are cut to local midnight, so the time of day never counts. For example,
        // a date three days back gives 259200000 / 86400000 = 3, which is at least 1, so the
        // result is true. Today or any future date returns false.
        val currentDate = Calendar.getInstance()
        currentDate.timeInMillis = System.currentTimeMillis()
        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)
        return when {
            (selected.timeInMillis >= currentDate.timeInMillis) -> false
            // 86400000 ms in one day
            (abs(selected.timeInMillis - currentDate.timeInMillis) / 86400000 >= numberOfDays) -> true
            else -> false
        }
    }

    private suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.RefreshIntent -> {
                // Runs inside the intent collector, so later intents wait for these DAO calls. The
                // plan goes back to its first day with all completions cleared, then premium is
                // marked active with state 2 from now.
                val currentTaskState = totalDaysStateDao.getFirstDay()
                totalInfoDao.setCurrentDay(currentTaskState.dayNumber)
                nDaysPlanDao.resetAllCompleted()
                totalDaysStateDao.resetAll()
                totalInfoDao.updatePremData(true, 2, DateTime.now())
            }
            is Intent.CheckPopupIntent -> {
                // Acts once per granted reward; initialized is cleared before the pulse so a
                // repeated intent does nothing.
                if(!initialized) return
                popupState.value = UiState.ClosedState
                initialized = false
                handleStateDelay()
            }
            is Intent.SetSubscriptionState -> {
                // Both checks use the same snapshot, and their conditions exclude each other.
                // Active premium in state 1 follows isActive (true keeps state 1, false sets it
                // inactive with state 0). Inactive premium becomes active with state 1 only when
                // isActive is true. Every other case is left unchanged.
                viewModelScope.launch(Dispatchers.IO) {
                    val prem = totalInfoDao.getPremData()
                    if (prem.isPremiumActive && prem.premiumState == 1) {
                        totalInfoDao.updatePremState(intent.isActive, if (intent.isActive) 1 else 0)
                    }
                    if (!prem.isPremiumActive && intent.isActive) {
                        totalInfoDao.updatePremState(true, 1)
                    }
                }
            }
            is Intent.LoadPlanIntent -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // set once the popup for the current day has been handled
                    var handled = false
                    val prem = totalInfoDao.getPremData()
                    val state = totalInfoDao.getTIDay()
                    val allTasks = totalDaysStateDao.countIncompleteDays()
                    // Premium users skip day progression entirely. State 2 is a timed period: with
                    // a start 10 days ago and a duration of 7, the check gives 10 ≥ 7, so the plan
                    // is reset and premium cleared. With no start time the plan is reset but only
                    // the premium state is updated.
                    if (prem.isPremiumActive) {
                        if (prem.premiumState == 2) {
                            val startTime = prem.premiumStartTime
                            // premium period is over: reset the plan
                            if (startTime != null && isDateAllowed(startTime, prem.premiumDuration)) {
                                val currentTaskState = totalDaysStateDao.getFirstDay()
                                totalInfoDao.setCurrentDay(currentTaskState.dayNumber)
                                nDaysPlanDao.resetAllCompleted()
                                totalDaysStateDao.resetAll()
                                totalInfoDao.updatePremData(false, 0, null)
                            }
                            if (startTime == null) {
                                val currentTaskState = totalDaysStateDao.getFirstDay()
                                totalInfoDao.setCurrentDay(currentTaskState.dayNumber)
                                nDaysPlanDao.resetAllCompleted()
                                totalDaysStateDao.resetAll()
                                totalInfoDao.updatePremState(false, 0)
                            }
                        }
                        return@launch
                    }
                    // Nothing to do when no incomplete days remain or AppHelper reports from the
                    // default preferences that it is not a new day.
                    if (allTasks <= 0 || !AppHelper.isNewDay(
                            PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                        )
                    ) {
                        return@launch
                    }
                    val currentTaskState = totalDaysStateDao.getFirstDay()
                    // The first day is still current and has never been opened: stamp it and
                    // announce it. handled stops the checks below from announcing the same call a
                    // second time.
                    if (currentTaskState.dayNumber == state.currentDay && currentTaskState.openDate == null) {
                        totalDaysStateDao.setOpenDate(DateTime.now(), currentTaskState.id)
                        withContext(viewModelScope.coroutineContext) {
                            if (intent.flag) {
                                actionState.value = UiState.PendingState
                            } else {
                                AppHelper.resetDayDate(
                                    PreferenceManager.getDefaultSharedPreferences(
                                        Application.getInstance()
                                    )
                                )
                            }
                            handled = true
                            // Yielding between PendingState and HiddenState gives other coroutines
                            // on the main dispatcher a turn. The value then rests at HiddenState,
                            // so an observer that subscribes again does not receive the event a
                            // second time.
                            yield()
                            actionState.value = UiState.HiddenState
                        }
                    }
                    if (handled) return@launch
                    // Stops if the current day has no record.
                    val dayState = totalDaysStateDao.getDayByNumber(state.currentDay) ?: return@launch
                    // An unfinished current day is announced again without changing any stored
                    // state.
                    if (!dayState.completed) {
                        withContext(viewModelScope.coroutineContext) {
                            if (intent.flag) {
                                actionState.value = UiState.PendingState
                            } else {
                                AppHelper.resetDayDate(
                                    PreferenceManager.getDefaultSharedPreferences(
                                        Application.getInstance()
                                    )
                                )
                            }
                            yield()
                            actionState.value = UiState.HiddenState
                        }
                        return@launch
                    }
                    val completionDate = dayState.closeDate
                    // A completed day without a close date is stamped now, and advancing waits for
                    // a later call.
                    if (completionDate == null) {
                        totalDaysStateDao.setCloseDate(DateTime.now(), dayState.id)
                        return@launch
                    }
                    // With the default of one day, a day closed today stays current; it advances
                    // only once its close date is at least yesterday.
                    if (!isDateAllowed(completionDate)) return@launch
                    // move on to the next day
                    val nextDayState = totalDaysStateDao.getDayByNumber(state.currentDay + 1) ?: return@launch
                    totalDaysStateDao.setOpenDate(DateTime.now(), nextDayState.id)
                    totalInfoDao.setCurrentDay(nextDayState.dayNumber)
                    withContext(viewModelScope.coroutineContext) {
                        if (intent.flag) {
                            actionState.value = UiState.PendingState
                        } else {
                            AppHelper.resetDayDate(
                                PreferenceManager.getDefaultSharedPreferences(
                                    Application.getInstance()
                                )
                            )
                        }
                        yield()
                        actionState.value = UiState.HiddenState
                    }
                }
            }
            is Intent.MandatoryToolClickedIntent -> {
                // Runs on the collector's main context, so LiveData values are set directly
                // without a context switch.
                when (intent.actionId) {
                    1 -> {
                        rewardState.value = UiState.OpenTallaLiaState
                        yield()
                        rewardState.value = UiState.HiddenState
                    }
                    2 -> {
                        rewardState.value = UiState.OpenBatterySaverState
                        yield()
                        rewardState.value = UiState.HiddenState
                    }
                    3 -> {
                        rewardState.value = UiState.OpenTallaRixState
                        yield()
                        rewardState.value = UiState.HiddenState
                    }
                    4 -> {
                        rewardState.value = UiState.OpenThreatsCheckState
                        yield()
                        rewardState.value = UiState.HiddenState
                    }
                    5 -> {
                        rewardState.value = UiState.OpenSuspiciousCheckState
                        yield()
                        rewardState.value = UiState.HiddenState
                    }
                }
            }
            is Intent.GetMandatoryActionRewardIntent -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // The current day is read before the lock; only the check and the mark are
                    // guarded.
                    val state = totalInfoDao.getTIDay()
                    rewardMutex.withLock {
                        if (nDaysPlanDao.isDayActionCompleted(state.currentDay, intent.actionId)) {
                            // Returning inside withLock still releases the mutex.
                            return@launch
                        }
                        nDaysPlanDao.markDayActionCompleted(state.currentDay, intent.actionId)
                    }
                    val task = rewardedActionDao.getRewardedAction(intent.actionId)
                    totalInfoDao.addReward(task.coins)
                    // initialized is set on the view model's context so CheckPopupIntent, which
                    // runs there, sees it.
                    withContext(viewModelScope.coroutineContext) {
                        initialized = true
                    }
                    // all actions of the day are done
                    if (nDaysPlanDao.countPendingMandatoryActions(state.currentDay) == 0) {
                        totalDaysStateDao.completeDay(DateTime.now(), state.currentDay)
                    }
                }
            }
            is Intent.LoadDataIntent -> {
                viewModelScope.launch(Dispatchers.IO) {
                    // Zero incomplete days pulses EmptyState; otherwise IdleState is pulsed.
                    if (totalDaysStateDao.countIncompleteDays() == 0) {
                        withContext(viewModelScope.coroutineContext) {
                            stateFlow.value = UiState.EmptyState
                            yield()
                            stateFlow.value = UiState.HiddenState
                        }
                    } else {
                        withContext(viewModelScope.coroutineContext) {
                            stateFlow.value = UiState.IdleState
                            yield()
                            stateFlow.value = UiState.HiddenState
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the popup pulse started by CheckPopupIntent, returning popupState to HiddenState after
     * a yield.
     */
    private suspend fun handleStateDelay() {
        yield()
        popupState.value = UiState.HiddenState
    }
}
