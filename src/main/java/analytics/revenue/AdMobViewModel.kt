/*
 * Connects an AdMobManager to a lifecycle-scoped view model. It copies the manager's
 * initialization and readiness flows into its own state flows, then reads intents from a buffered
 * channel one at a time and turns each into calls on the manager. Initialization runs on the main
 * dispatcher before the intent loop starts, so intents sent early wait in the channel until
 * initialize returns. The splash check polls the manager for a loaded ad for at most 12 seconds
 * and reports the outcome through splashShown or splashReady. onCleared disposes the manager and
 * nulls the reference, after which every null-safe call on it does nothing.
 */
package analytics.revenue

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import logging.AppLogger

class AdMobViewModel(application: Application) : AndroidViewModel(application) {

    sealed class AdState {
        object Idle : AdState()
    }

    // trigger-actions for AdMobManager, consumed by handleIntents
    sealed class AdIntent {
        object NoOp : AdIntent()
        data class ShowSplashInterstitial(val placement: String) : AdIntent()
        data class LoadSplashInterstitial(val activityRef: WeakReference<Activity>) : AdIntent()
        object CheckSplash : AdIntent()
        object ResetSplash : AdIntent()
        object Dismiss : AdIntent()

    }

    private var adManager: AdMobManager? = null


    /**
     * Capacity 8 means a ninth unconsumed send suspends, or trySend fails, while the loop is busy,
     * for example during a 12-second CheckSplash.
     */
    val intents: Channel<AdIntent> = Channel(8)

    private val state = MutableStateFlow<AdState>(AdState.Idle)

    private val _adLibReady = MutableStateFlow(false)

    private val _splashReady = MutableStateFlow(false)

    private val _splashShown = MutableStateFlow(false)

    val adLibReady: StateFlow<Boolean>
        get() = _adLibReady

    val splashReady: StateFlow<Boolean>
        get() = _splashReady

    val splashShown: StateFlow<Boolean>
        get() = _splashShown

    init {

        AppLogger.tag("AdsAdMob").log("AdMobViewModel: init: 1")
        adManager = AdMobManager()

        // ShowSplashInterstitial reads this copied flag; catch only logs, so an upstream error
        // stops the copying and leaves the last value in place.
        adManager?.initializedStateState?.onEach { value ->
            _adLibReady.value = value
        }?.catch { error ->
            AppLogger.tag("AdsAdMob").log("AdMobViewModel: catch: " + "isAdLibInitialized" + ": " + error)
        }?.launchIn(viewModelScope)

        // CheckSplash also writes _splashReady, so observers see whichever of the two writes came
        // last.
        adManager?.readyStateState?.onEach { value ->
            _splashReady.value = value
        }?.catch { error ->
            AppLogger.tag("AdsAdMob").log("AdMobViewModel: catch: " + "mGoToNext" + ": " + error)
        }?.launchIn(viewModelScope)

        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                AppLogger.tag("AdsAdMob").log("AdMobViewModel: init: 2")
                adManager?.initialize(application)
            }
            handleIntents()
        }
    }

    private suspend fun handleIntents() {
        // Intents run sequentially, so a long case such as CheckSplash holds back every later
        // intent until it finishes.
        intents.receiveAsFlow().collect { intent: AdIntent ->
            when {
                intent is AdIntent.LoadSplashInterstitial -> {
                    withContext(Dispatchers.Main) {
                        AppLogger.tag("AdsAdMob").log("AdMobViewModel: " + "LoadSplashInterstitial")
                        adManager?.loadAd(intent.activityRef)
                        adManager?.showAd()
                    }
                }
                intent is AdIntent.ShowSplashInterstitial -> {
                    withContext(Dispatchers.Main) {
                        // A placement request that arrives before the library reports initialized
                        // is dropped, not retried.
                        if (_adLibReady.value) {
                            adManager?.showPlacement(intent.placement)
                        }
                    }
                }
                intent == AdIntent.ResetSplash -> {
                    adManager?.resetReady()
                }
                intent == AdIntent.CheckSplash -> {
                    withContext(Dispatchers.Main) {
                        // Cleared first so observers see not-ready while polling. If an ad is
                        // found at 3 s, splashShown becomes true and splashReady stays false;
                        // after 12 s with no ad, the timeout yields null and splashReady becomes
                        // true.
                        _splashReady.value = false
                        val result = withTimeoutOrNull(12000) {
                            canShowSplashPoll()
                        }
                        AppLogger.tag("AdsAdMob").log("AdMobViewModel: " + "CanShowSplashInterstitial" + ": " + "result" + " = " + result)
                        if (result == true) {
                            _splashShown.value = true
                        } else {
                            _splashReady.value = true
                        }
                    }
                }
                intent == AdIntent.Dismiss -> {
                    adManager?.releaseAd()
                }
            }
        }
    }

    // polls the manager once a second until an ad is loaded or the scope stops
    private suspend fun CoroutineScope.canShowSplashPoll(): Boolean {
        // With no manager this block is skipped and false is returned. The first check comes only
        // after one second, so a 12000 ms timeout allows about eleven checks.
        adManager?.run {
            var isLoaded = false
            delay(1000L)
            // When the timeout fires, cancellation usually surfaces as delay throwing, which
            // withTimeoutOrNull turns into null.
            while (isActive) {
                isLoaded = adManager?.isAdLoaded() ?: false
                AppLogger.tag("AdsAdMob").log("AdMobViewModel: " + "CanShowSplashInterstitial" + ": " + isLoaded)
                if (isLoaded) {
                    return isLoaded
                } else {
                    delay(1000L)
                }
            }
            return isLoaded
        }
        return false
    }

    override fun onCleared() {
        AppLogger.tag("AdsAdMob").log("AdMobViewModel: " + "onCleared")
        super.onCleared()
        // On clear, the view model's scope is cancelled, which also ends the intent loop before
        // the manager is disposed.
        adManager?.dispose()
        adManager = null
    }

    companion object
}
