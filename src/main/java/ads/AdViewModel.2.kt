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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Turns ad intents sent through the channel into repository calls, one at a time and in send
 * order. Readiness is published as StateFlows.
 */
class AdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds at most 8 intents that have not been handled yet. Beyond that, send suspends and
     * trySend fails until the loop catches up.
     */
    private val intents = Channel<AdIntent>(8)

    sealed class AdState {
        object IdleState : AdState()
    }

    sealed class AdIntent {
        object StartAds : AdIntent()
        object ResetAds : AdIntent()
        object StopAds : AdIntent()
        object PauseAds : AdIntent()
        object IdleIntent : AdIntent()
        /**
         * A weak reference keeps a queued intent from holding the Activity alive. If the Activity
         * is gone by the time the intent is handled, the load is skipped without notice.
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
         * placementUUID is the key that later CanShow, Show and Dispose intents use to find this
         * reservation.
         */
        data class ReserveNative(val activityRef: WeakReference<Activity>, val placementUUID: UUID, val canShow: NativeAd.NativeAdListener) : AdIntent()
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
        data class CanShowRegularNative(val placementUUID: UUID) : AdIntent()
        data class DisposeRegularNative(val placementUUID: UUID) : AdIntent()
        data class LoadBackNative(val activityRef: WeakReference<Activity>) : AdIntent()
        data class ReserveBackNative(val activityRef: WeakReference<Activity>, val placementUUID: UUID, val canShow: NativeAd.NativeAdListener) : AdIntent()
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

        object CanShowRegularInterstitial : AdIntent()
        object CanShowRegularInterstitial2 : AdIntent()

        data class DisposeBackNative(val placementUUID: UUID) : AdIntent()
    }

    private val state = MutableStateFlow<AdState>(AdState.IdleState)

    /**
     * Follows sdkInitialized from the manager.
     */
    private val splashReady = MutableStateFlow(false)
    /**
     * Follows nextPending from the manager. ResetAds resets that source.
     */
    private val regularInterstitialReady = MutableStateFlow(false)

    private val regularInterstitialShowing = MutableStateFlow(false)

    private var repository: AdManager? = null

    init {
        AppLogger.tag("AdsModule").log("AdViewModel: init: 1")
        // If a manager flow is null, no collector starts and the matching StateFlow stays at
        // false. The empty catch ends that collection quietly on error, leaving the last value in
        // place.
        repository = AdManager().also { manager ->
            manager.sdkInitialized
                ?.onEach { initialized ->
                    splashReady.value = initialized
                }
                ?.catch { }
                ?.launchIn(viewModelScope)
            manager.nextPending
                ?.onEach { nextIsLoaded ->
                    regularInterstitialReady.value = nextIsLoaded
                }
                ?.catch { }
                ?.launchIn(viewModelScope)
        }

        viewModelScope.launch {

            withContext(Dispatchers.Main) {
            }
            // collect only returns when the channel is closed or viewModelScope is cancelled, so
            // this loop lives as long as the view model.
            handleIntents()
        }
    }

    private suspend fun handleIntents() {
        // receiveAsFlow hands each intent to exactly one collector. Any other receiver would take
        // intents away from this loop.
        intents
            .receiveAsFlow()
            .collect { intent ->
                when (intent) {
                    AdIntent.IdleIntent -> Unit

                    // -------- SPLASH ----------
                    is AdIntent.LoadSplashInterstitial -> {
                        // Repository calls that take an Activity or views run on Main.
                        withContext(Dispatchers.Main) {
                            // A collected Activity makes this return early, so the load is dropped
                            // rather than retried.
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.loadSplashInterstitialAd(activity)
                        }
                    }

                    is AdIntent.ShowSplashInterstitial -> {
                        withContext(Dispatchers.Main) {
                            repository?.showSplashInterstitial(intent.placement)
                        }
                    }
                    AdIntent.DisposeSplashInterstitial -> {
                        repository?.disposeInterstitial()
                    }


                    // -------- REGULAR ----------
                    is AdIntent.LoadRegularInterstitial -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.loadInterstitialWhenPossible(activity)
                        }
                    }

                    is AdIntent.LoadRegularInterstitial2 -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.loadInterstitial2WhenPossible(activity)
                        }
                    }

                    is AdIntent.ShowRegularInterstitial -> {
                        regularInterstitialShowing.value = false
                        withContext(Dispatchers.Main) {
                            repository?.showInterstitial(intent.placement)
                        }
                    }

                    is AdIntent.ShowRegularInterstitial2 -> {
                        regularInterstitialShowing.value = false
                        withContext(Dispatchers.Main) {
                            repository?.showInterstitial2(intent.placement)
                        }
                    }

                    is AdIntent.LoadRegularNative -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.loadNativeWhenPossible(activity)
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
                        // Launched as a separate coroutine so the wait of up to 15 s does not hold
                        // up the intent loop. Later intents, including a Dispose for the same
                        // UUID, are handled while the wait is still running.
                        viewModelScope.launch(Dispatchers.Default) {
                            waitNative(intent.placementUUID)
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularNative: exit")
                    }

                    is AdIntent.DisposeRegularNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: DisposeRegularNative: enter")
                        withContext(Dispatchers.Main) {
                            repository?.disposeNativeByUuid(intent.placementUUID)
                        }
                    }

                    is AdIntent.LoadBackNative -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.loadBackNativeWhenPossible(activity)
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
                        viewModelScope.launch(Dispatchers.Default) {
                            waitBackNative(intent.placementUUID)
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowBackNative: exit")
                    }

                    is AdIntent.DisposeBackNative -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: DisposeBackNative: enter")
                        withContext(Dispatchers.Main) {
                            // Back natives are released through the same UUID lookup as regular
                            // natives.
                            repository?.disposeNativeByUuid(intent.placementUUID)
                        }
                    }

                    is AdIntent.CanShowRegularInterstitial -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial: enter")
                        withContext(Dispatchers.Main) {
                            // "== true" turns a null repository into false.
                            regularInterstitialShowing.value = repository?.canShowInterstitial() == true
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial: exit")
                    }
                    is AdIntent.CanShowRegularInterstitial2 -> {
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: enter")
                        withContext(Dispatchers.Main) {
                            regularInterstitialShowing.value = repository?.canShowInterstitial2() == true
                        }
                        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: exit")
                    }

                    is AdIntent.ReserveNative -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.reserveNative(activity, intent.placementUUID, intent.canShow)
                        }
                    }
                    is AdIntent.ReserveBackNative -> {
                        withContext(Dispatchers.Main) {
                            val activity = intent.activityRef.get() ?: return@withContext
                            repository?.reserveBackNative(activity, intent.placementUUID, intent.canShow)
                        }
                    }


                    AdIntent.ResetAds -> {
                        repository?.resetNextPending()
                    }

                    AdIntent.StartAds -> {
                        withContext(Dispatchers.Main) {
                            repository?.dispose()
                        }
                    }

                    AdIntent.StopAds -> {
                        repository?.disposeBackAd()
                    }

                    AdIntent.PauseAds -> {
                        repository?.disposeRewarded()
                    }
                }
            }

    }


    // Waits up to 15 s for the reserved native ad, then notifies its listener.
    private suspend fun waitBackNative(placementUUID: UUID) {
        withContext(Dispatchers.Default) {
            // The lookup happens once, at the start. If the matching ReserveBackNative has not
            // been handled yet, this is null, nothing loads and no listener is told. Intents run
            // in send order, so send Reserve before CanShow.
            val back: NativeAd? = repository?.findBackNativeByUuid(placementUUID)
            AppLogger.tag("AdsModule").log("AdViewModel: waitBackNative: ${back?.state ?: "native=null"}")
            // The result is null both on timeout and when no ad was found. The listener below is
            // called in every case, on a Default thread rather than Main.
            val result = withTimeoutOrNull(15_000L) { back?.load() }
            AppLogger.tag("AdsModule").log("AdViewModel: waitBackNative: result = $result")
            back?.listener?.onDismissed()
        }
    }

    private suspend fun waitNative(placementUUID: UUID) {
        withContext(Dispatchers.Default) {
            // Same flow as waitBackNative, but it searches the regular native reservations.
            val native: NativeAd? = repository?.findNativeByUuid(placementUUID)
            AppLogger.tag("AdsModule").log("AdViewModel: waitNative: ${native?.state ?: "native=null"}")
            val result = withTimeoutOrNull(15_000L) { native?.load() }
            AppLogger.tag("AdsModule").log("AdViewModel: waitNative: result = $result")
            native?.listener?.onDismissed()
        }
    }

    fun getInterstitialShowing(): StateFlow<Boolean> {
        return regularInterstitialShowing
    }

    fun getRegularInterstitialReady(): StateFlow<Boolean> {
        return regularInterstitialReady
    }

    /**
     * The channel itself is exposed. Closing it from outside ends the intent loop, and later sends
     * then fail.
     */
    fun getIntents(): Channel<AdIntent> {
        return intents
    }

    fun getSplashReady(): StateFlow<Boolean> {
        return splashReady
    }

    /**
     * viewModelScope is cancelled as part of clearing, which stops the intent loop and the flow
     * collectors. Setting the repository to null turns any later safe call into a no-op.
     */
    override fun onCleared() {
        AppLogger.tag("AdsModule").log("AdViewModel: onCleared")
        super.onCleared()
        repository?.dispose()
        repository = null
    }

    companion object
}
