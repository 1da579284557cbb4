/*
 * Bridges screens to an ad manager through a queue of intents. Callers send AdIntent values into
 * the buffered channel, and one coroutine takes them in order and calls the matching AdManager
 * methods, mostly on the main thread. That coroutine starts reading only after the ad library is
 * initialised. Readiness flows back out: splashReady and regularInterstitialReady mirror flows
 * from the manager, and the interstitial checks write regularInterstitialReady and the showing
 * flow after polling. Native-ad checks run in their own coroutines, poll the manager for up to 15
 * s and then call the ad's listener. The manager is created in init and released and dropped in
 * onCleared.
 */
package ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.ProgressBar
import ads.core.NativeAd
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Owns one AdManager for its lifetime. Intents are handled one after another in the order sent, so
 * a handler that suspends, such as the 12 s interstitial check, holds up every intent queued
 * behind it.
 */
class AdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds up to 8 unread intents: once full, a suspending send waits and trySend reports
     * failure. Intents sent before initialisation finishes wait here, because reading starts only
     * after initAdLibrary has returned.
     */
    val intents = Channel<AdIntent>(8)

    /**
     * The single case is the value that state starts with.
     */
    sealed class AdState {
        object IdleState : AdState()
    }

    /**
     * Each case is matched by one branch of the when in handleIntents, so a new case needs a
     * branch there too.
     */
    sealed class AdIntent {
        object StartAds : AdIntent()
        object ResetAds : AdIntent()
        object StopAds : AdIntent()
        object PauseAds : AdIntent()
        object IdleIntent : AdIntent()
        /**
         * Activities are passed as weak references, so a queued intent does not keep a finished
         * activity reachable. The Load and Reserve handlers skip their work when the reference is
         * already cleared.
         */
        data class LoadSplashInterstitial(val activityRef: WeakReference<Activity>) : AdIntent()
        data class ShowSplashInterstitial(val placement: String) : AdIntent()
        object DisposeSplashInterstitial : AdIntent()
        data class LoadRegularInterstitial(val activityRef: WeakReference<Activity>) : AdIntent()
        data class ShowRegularInterstitial(val placement: String) : AdIntent()
        data class LoadRegularInterstitial2(val activityRef: WeakReference<Activity>) : AdIntent()
        data class ShowRegularInterstitial2(val placement: String) : AdIntent()
        data class LoadRegularNative(val activityRef: WeakReference<Activity>) : AdIntent()
        /**
         * Later ShowRegularNative, CanShowRegularNative and DisposeRegularNative intents find this
         * reservation through the same placementUUID, so the caller must reuse that value.
         */
        data class ReserveNative(val activityRef: WeakReference<Activity>, val placementUUID: UUID, val canShow: NativeAd.NativeAdListener) : AdIntent()
        /**
         * Its fields are passed to the manager's showNative in this order: the container, an
         * optional progress bar, a layout resource, the view ids, and the placement name.
         */
        data class ShowRegularNative(
            val placementUUID: UUID,
            val nativeAdLayout: ViewGroup,
            val nativeLoadingProgressView: ProgressBar?,
            @LayoutRes val customAdView: Int,
            @IdRes val titleTextView: Int,
            @IdRes val bodyTextView: Int,
            @IdRes val advertiserTextView: Int,
            @IdRes val iconImageView: Int,
            @IdRes val mediaViewContainer: Int,
            @IdRes val optionsView: Int,
            @IdRes val ctaButton: Int,
            val placement: String
        ) : AdIntent()
        /**
         * Starts a separate wait for the reserved ad, so it does not block the intents queued
         * after it.
         */
        data class CanShowRegularNative(val placementUUID: UUID) : AdIntent()
        data class DisposeRegularNative(val placementUUID: UUID) : AdIntent()
        data class LoadBackNative(val activityRef: WeakReference<Activity>) : AdIntent()
        data class ReserveBackNative(val activityRef: WeakReference<Activity>, val placementUUID: UUID, val canShow: NativeAd.NativeAdListener) : AdIntent()
        /**
         * Same fields as ShowRegularNative, but routed to showBackNative and to the ads reserved
         * through ReserveBackNative.
         */
        data class ShowBackNative(
            val placementUUID: UUID,
            val nativeAdLayout: ViewGroup,
            val nativeLoadingProgressView: ProgressBar?,
            @LayoutRes val customAdView: Int,
            @IdRes val titleTextView: Int,
            @IdRes val bodyTextView: Int,
            @IdRes val advertiserTextView: Int,
            @IdRes val iconImageView: Int,
            @IdRes val mediaViewContainer: Int,
            @IdRes val optionsView: Int,
            @IdRes val ctaButton: Int,
            val placement: String
        ) : AdIntent()
        data class CanShowBackNative(val placementUUID: UUID) : AdIntent()

        /**
         * Neither case returns a result to the sender. After a poll of up to 12 s, the answer
         * comes back through regularInterstitialShowing or regularInterstitialReady.
         */
        object CanShowRegularInterstitial : AdIntent()
        object CanShowRegularInterstitial2 : AdIntent()

        data class DisposeBackNative(val placementUUID: UUID) : AdIntent()
    }

    private val state = MutableStateFlow<AdState>(AdState.IdleState)

    /**
     * Mirrors the manager's SDK-initialised flow. forwardAdResult drops ShowSplashInterstitial
     * while this is false.
     */
    val splashReady = MutableStateFlow(false)
    /**
     * Has several writers: the manager's next-pending flow, checkCanShowInterstitial (false at its
     * start, true when it ends without a ready ad), and ResetAds (false).
     */
    val regularInterstitialReady = MutableStateFlow(false)

    /**
     * Set true only by a successful interstitial check, and reset to false at the start of each
     * ShowRegularInterstitial and ShowRegularInterstitial2.
     */
    private val regularInterstitialShowing = MutableStateFlow(false)

    /**
     * Read-only view of regularInterstitialShowing, so observers cannot write the flag.
     */
    val interstitialShowing: StateFlow<Boolean>
        get() = regularInterstitialShowing

    /**
     * Nullable so onCleared can drop it. Every use goes through ?. or a local null check, so any
     * code that runs after it is cleared skips its work.
     */
    private var repository: AdManager? = null

    init {
        AppLogger.tag("AdsModule").log("AdViewModel: init: 1")
        // The empty catch ends that collection quietly on error, leaving the last value in place.
        repository = AdManager().also { manager ->
            manager.getSdkInitialized()
                .onEach { initialized ->
                    splashReady.value = initialized
                }
                .catch { }
                .launchIn(viewModelScope)
            // Same pattern for the next-pending flow, which feeds regularInterstitialReady. Both
            // collectors live in viewModelScope and stop when it is cancelled.
            manager.getNextPending()
                .onEach { nextIsLoaded ->
                    regularInterstitialReady.value = nextIsLoaded
                }
                .catch { }
                .launchIn(viewModelScope)
        }

        // Initialisation and the intent loop share one coroutine, so no intent is handled until
        // initAdLibrary returns. The loop then runs until viewModelScope is cancelled or the
        // channel is closed.
        viewModelScope.launch {

            // The library is initialised with the Application rather than an Activity, on the main
            // thread.
            withContext(Dispatchers.Main) {
                AppLogger.tag("AdsModule").log("AdViewModel: init: 2")
                repository?.initAdLibrary(application)
            }
            handleIntents()
        }
    }

    /**
     * receiveAsFlow hands each intent to a single collector, and collect finishes one intent's
     * branch before it takes the next.
     */
    private suspend fun handleIntents() {
        intents
            .receiveAsFlow()
            .collect { intent ->
                when (intent) {
                    AdIntent.IdleIntent -> Unit

                    // -------- SPLASH ----------
                    is AdIntent.LoadSplashInterstitial -> {
                        withContext(Dispatchers.Main) {
                            // Ends this branch when the activity is already collected, so neither
                            // setup nor load runs. The same early exit guards every Load and
                            // Reserve branch below.
                            intent.activityRef.get() ?: return@withContext
                            // Splash loading uses the manager's back-ad methods, and the init call
                            // must come before the load.
                            repository?.initBackAd(intent.activityRef)
                            repository?.loadBackAd()
                        }
                    }

                    is AdIntent.ShowSplashInterstitial -> {
                        withContext(Dispatchers.Main) {
                            // forwardAdResult reads splashReady at this moment. A show requested
                            // before the SDK reports initialised is therefore dropped, not
                            // deferred.
                            forwardAdResult(intent)
                        }
                    }
                    AdIntent.DisposeSplashInterstitial -> {
                        // There is no withContext here; viewModelScope coroutines run on the main
                        // dispatcher by default, so this call also runs on the main thread.
                        repository?.disposeBackAd()
                    }


                    // -------- REGULAR ----------
                    is AdIntent.LoadRegularInterstitial -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.initInterstitial(intent.activityRef)
                            repository?.loadInterstitial()
                        }
                    }

                    is AdIntent.LoadRegularInterstitial2 -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.initRewarded(intent.activityRef)
                            repository?.loadRewarded()
                        }
                    }

                    is AdIntent.ShowRegularInterstitial -> {
                        // The flag is cleared first so that a later successful check moves it from
                        // false to true, which collectors see. A StateFlow ignores a write equal
                        // to its current value: true written over true emits nothing.
                        regularInterstitialShowing.value = false
                        withContext(Dispatchers.Main) {
                            repository?.showInterstitial(intent.placement)
                        }
                    }

                    is AdIntent.ShowRegularInterstitial2 -> {
                        regularInterstitialShowing.value = false
                        withContext(Dispatchers.Main) {
                            repository?.showRewarded(intent.placement)
                        }
                    }

                    is AdIntent.LoadRegularNative -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.createNative(intent.activityRef)
                            repository?.loadAllNatives()
                        }
                    }

                    is AdIntent.ShowRegularNative -> {
                        withContext(Dispatchers.Main) {
                            repository?.showNative(
                                intent.placementUUID,
                                intent.nativeAdLayout,
                                intent.nativeLoadingProgressView,
                                intent.customAdView,
                                intent.titleTextView,
                                intent.bodyTextView,
                                intent.advertiserTextView,
                                intent.iconImageView,
                                intent.mediaViewContainer,
                                intent.optionsView,
                                intent.ctaButton,
                                intent.placement
                            )
                        }
                    }

                    is AdIntent.CanShowRegularNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularNative: enter")
                        // The wait is launched as a child of viewModelScope and not awaited. The
                        // loop moves on at once, the exit log prints before the wait ends, and
                        // several waits may run at the same time.
                        viewModelScope.launch(Dispatchers.Default) {
                            waitNative(intent.placementUUID)
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularNative: exit")
                    }

                    is AdIntent.DisposeRegularNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: DisposeRegularNative: enter")
                        withContext(Dispatchers.Main) {
                            // Releases the regular native reserved under this UUID. The
                            // back-native pool has its own dispose intent.
                            repository?.disposeNativeByUuid(intent.placementUUID)
                        }
                    }

                    is AdIntent.LoadBackNative -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.createBackNative(intent.activityRef)
                            repository?.loadAllBackNatives()
                        }
                    }

                    is AdIntent.ShowBackNative -> {
                        withContext(Dispatchers.Main) {
                            repository?.showBackNative(
                                intent.placementUUID,
                                intent.nativeAdLayout,
                                intent.nativeLoadingProgressView,
                                intent.customAdView,
                                intent.titleTextView,
                                intent.bodyTextView,
                                intent.advertiserTextView,
                                intent.iconImageView,
                                intent.mediaViewContainer,
                                intent.optionsView,
                                intent.ctaButton,
                                intent.placement
                            )
                        }
                    }

                    is AdIntent.CanShowBackNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowBackNative: enter")
                        // Launched and not awaited, just as for CanShowRegularNative, so a wait of
                        // up to 15 s does not hold up the queue.
                        viewModelScope.launch(Dispatchers.Default) {
                            waitBackNative(intent.placementUUID)
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowBackNative: exit")
                    }

                    is AdIntent.DisposeBackNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: DisposeBackNative: enter")
                        withContext(Dispatchers.Main) {
                            repository?.disposeBackNativeByUuid(intent.placementUUID)
                        }
                    }

                    is AdIntent.CanShowRegularInterstitial -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial: enter")
                        withContext(Dispatchers.Main) {
                            // Runs the poll inside the loop, so queued intents wait for up to 12
                            // s. The lambda chooses which manager check is polled.
                            checkCanShowInterstitial { it.isInterstitialReady() }
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial: exit")
                    }
                    is AdIntent.CanShowRegularInterstitial2 -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: enter")
                        // Same poll and the same result flows as above, but it checks the rewarded
                        // ad.
                        withContext(Dispatchers.Main) {
                            checkCanShowInterstitial { it.isRewardedReady() }
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: exit")
                    }

                    is AdIntent.ReserveNative -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.reserveNative(intent.activityRef, intent.placementUUID, intent.canShow)
                        }
                    }
                    is AdIntent.ReserveBackNative -> {
                        withContext(Dispatchers.Main) {
                            intent.activityRef.get() ?: return@withContext
                            repository?.reserveBackNative(intent.activityRef, intent.placementUUID, intent.canShow)
                        }
                    }


                    AdIntent.ResetAds -> {
                        repository?.resetNextPending()
                        // A timed-out check sets the flag here directly, so it is cleared here too.
                        regularInterstitialReady.value = false
                    }

                    // StartAds makes the same dispose call as onCleared but keeps the repository
                    // reference, so later intents still reach the manager.
                    AdIntent.StartAds -> {
                        withContext(Dispatchers.Main) {
                            repository?.dispose()
                        }
                    }

                    // StopAds releases only the back ad, the same call that
                    // DisposeSplashInterstitial makes.
                    AdIntent.StopAds -> {
                        repository?.disposeBackAd()
                    }

                    AdIntent.PauseAds -> {
                        // PauseAds releases only the rewarded ad; the other ads stay loaded.
                        repository?.disposeRewarded()
                    }
                }
            }

    }


    // Waits up to 15 s for the reserved native ad, then notifies its listener.
    private suspend fun waitBackNative(placementUUID: UUID) {
        withContext(Dispatchers.Default) {
            // The lookup runs on Main and may return null. In that case the wait ends at once with
            // false and no listener is called, because back?.listener is null too.
            val back: NativeAd? = withContext(Dispatchers.Main) { repository?.findBackNativeByUuid(placementUUID) }
            AppLogger.tag("AdsModule").log("AdViewModel: waitBackNative: ${back?.state ?: "native=null"}")
            // The poll receives the timeout's own scope, so its isActive check sees the timeout's
            // cancellation. After 15 000 ms the result is null.
            val result = withTimeoutOrNull(15_000L) { waitBackNativeResult(this, back) }
            AppLogger.tag("AdsModule").log("AdViewModel: waitBackNative: result = $result")
            // onDismissed is called whatever the result was: true, false, or null after a timeout.
            back?.listener?.onDismissed()
        }
    }

    private suspend fun waitNative(placementUUID: UUID) {
        withContext(Dispatchers.Default) {
            // Same flow as waitBackNative, but it searches the regular native reservations. The
            // lookups run on Main, the thread that adds and removes the ads.
            val native: NativeAd? = withContext(Dispatchers.Main) { repository?.findNativeByUuid(placementUUID) }
            AppLogger.tag("AdsModule").log("AdViewModel: waitNative: ${native?.state ?: "native=null"}")
            // Timeout and listener handling match waitBackNative: up to 15 000 ms, then
            // onDismissed on whatever listener the found ad holds.
            val result = withTimeoutOrNull(15_000L) { waitNativeResult(this, native) }
            AppLogger.tag("AdsModule").log("AdViewModel: waitNative: result = $result")
            native?.listener?.onDismissed()
        }
    }

    /**
     * The manager is disposed first and the reference dropped after, so it is released while still
     * reachable. Code that reads the field later sees null and skips its work.
     */
    override fun onCleared() {
        AppLogger.tag("AdsModule").log("AdViewModel: onCleared")
        super.onCleared()
        repository?.dispose()
        repository = null
    }

    /**
     * Polls isReady once a second for up to 12 s and publishes the outcome: a ready ad sets the
     * showing flow, otherwise the ready flow tells the screen to go on without an ad.
     */
    private suspend fun checkCanShowInterstitial(isReady: (AdManager) -> Boolean) {
            // 1. Assume Failure: assume we cannot show
            regularInterstitialReady.value = false
            
            // 2. Wait for Result with Timeout
            // Waits up to 12 seconds; the result is null on timeout.
            val result = withTimeoutOrNull(12000) {
                // After 12000 ms the poll is cancelled and result becomes null. A null repository
                // gives false at once.
                if (repository == null) return@withTimeoutOrNull false
                // The first check comes after one second, so a ready ad gives true after about 1 s
                // at the earliest. Checks then repeat about every second, about eleven in all,
                // before the 12 s timeout ends the loop.
                delay(1000L)
                while (isActive) {
                    // A repository cleared during the wait reads as not ready, so the loop carries
                    // on instead of throwing.
                    val canShow = repository?.let(isReady) ?: false
                    AppLogger.tag("AdsModule").log("AdViewModel: CanShowInterstitial: $canShow")
                    if (canShow) return@withTimeoutOrNull true
                    delay(1000L)
                }
                false
            }
            
            AppLogger.tag("AdsModule").log("AdViewModel: CanShowInterstitial: result = ${result}")
            
            // 3. Update StateFlows based on result
            if (result == null) {
                // Timeout: not ready
                regularInterstitialReady.value = true
            } else if (result) {
                // Ready
                regularInterstitialShowing.value = true
            } else {
                // Not ready: set regular flag
                regularInterstitialReady.value = true
            }
        
    }

    /**
     * Handles a splash interstitial intent by passing its placement to the repository,
     * but only once the splash is ready.
     *
     * @param adResult the intent carrying the placement
     */
    private fun forwardAdResult(adResult: AdIntent) {
            if (!splashReady.value) {
                // Splash not ready - nothing to do
                return
            }
            
            // Copied into a local val so the null check below smart-casts it for the call.
            val repository = this.repository
            if (repository != null) {
                // The cast holds for the one caller, which passes a ShowSplashInterstitial; any
                // other AdIntent would throw ClassCastException here.
                val placement = (adResult as AdIntent.ShowSplashInterstitial).placement
                repository.showBackAd(placement)
            }
        
    }

    /**
     * Polls the repository once per second until the back native ad is showable
     * or the scope is no longer active.
     *
     * @param scope scope whose activity ends the polling
     * @param backNativeAd the back native ad to check, null if not available
     * @return true if the back native ad is showable, false otherwise
     */
    private suspend fun waitBackNativeResult(scope: CoroutineScope, backNativeAd: NativeAd?): Boolean {
            // If repository is null (not initialized) or native ad is null, return false
            val repository = this.repository ?: return false
            // A null ad ends the wait at once with false, without any polling.
            val nativeAd = backNativeAd ?: return false
            
            // Repeat until native available or scope cancelled
            delay(1000)
            while (true) {
                // Check if scope still valid, exit if cancelled
                if (!scope.isActive) {
                    // When the timeout cancels the scope, the cancellation usually surfaces from
                    // delay and withTimeoutOrNull turns it into null. This branch returns false
                    // when the scope is found inactive between delays.
                    return false
                }
                
                // Re-obtain repository and check native readiness
                val currentRepo = repository
                val available = if (currentRepo == null) {
                    false
                } else {
                    // The manager judges the ad object found once at the start; the UUID is not
                    // looked up again during the wait.
                    currentRepo.isNativeShowable(nativeAd)
                }
                
                AppLogger.tag("AdsModule").log("AdViewModel: waitBackNative: $available")
                
                if (available) {
                    return true
                }
                
                // Not available yet - wait and retry
                delay(1000)
            }
        
    }

    /**
     * Polls the repository once per second until the native ad is showable
     * or the scope is no longer active.
     *
     * @param scope scope whose activity ends the polling
     * @param nativeAd the native ad to check, null if not available
     * @return true if the native ad is showable, false otherwise
     */
    private suspend fun waitNativeResult(scope: CoroutineScope, nativeAd: NativeAd?): Boolean {
            val repository = this.repository ?: return false
            // Like the back-native poll, a missing manager or ad returns false before the first
            // delay.
            val nativeAd = nativeAd ?: return false
            
            // Repeat until native available or scope cancelled
            delay(1000)
            while (true) {
                if (!scope.isActive) {
                    return false
                }
                
                // The same ad object is asked about about once a second until it is showable or
                // the timeout ends the wait.
                val available = repository?.isNativeShowable(nativeAd) == true
                
                AppLogger.tag("AdsModule").log("AdViewModel: waitNative: $available")
                
                if (available) {
                    return true
                }
                
                delay(1000)
            }
        
    }

    companion object
}
