package ads

import ads.core.NativeAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import uf.a_2

/**
 * AdViewModel — MVVM ViewModel for ads feature.
 *
 * Responsibilities:
 * - Decide whether a splash interstitial can be shown.
 * - Forward splash interstitial intents to the repository.
 * - Poll the repository until a native ad becomes showable.
 */
public class AdViewModel {

    /**
     * Checks whether a splash interstitial can be shown and publishes the outcome
     * to the interstitial state flows.
     */
    private suspend fun checkCanShowSplashInterstitial() {
            // 1. Assume Failure: assume we cannot show
            this.getRegularInterstitialReadyFlow().value = false
            
            // 2. Wait for Result with Timeout
            // Waits up to 12 seconds; the result is null on timeout.
            val result = withTimeoutOrNull(12000) {
                // Inside this block `this` is the timeout's CoroutineScope, not the ViewModel.
                // After 12000 ms the action is cancelled and result becomes null.
                canShowSplashInterstitialAction(this)
            }
            
            // On timeout this logs "result = null".
            a_2.a("AdsModule").a("AdViewModel: CanShowSplashInterstitial: result = ${result}")
            
            // 3. Update StateFlows based on result
            if (result == null) {
                // Timeout: not ready
                this.getRegularInterstitialReadyFlow().value = true
            } else if (result) {
                // Ready
                this.getInterstitialShowingFlow().value = true
            } else {
                // Not ready: set regular flag
                this.getRegularInterstitialReadyFlow().value = true
            }
        
    }

    /**
     * Handles a splash interstitial intent by passing its placement to the repository,
     * but only once the splash is ready.
     *
     * @param adResult the intent carrying the placement
     */
    private fun forwardAdResult(adResult: AdIntent) {
            // This return comes before the cast, so a wrong intent type goes unnoticed while the
            // splash is not ready.
            if (!this.getSplashReadyFlow().value) {
                // Splash not ready - nothing to do
                return
            }
            
            val repository = this.getRepository()
            if (repository != null) {
                // The cast throws ClassCastException for any intent other than
                // ShowSplashInterstitial, so callers must pass only that type while the splash is
                // ready.
                val placement = (adResult as AdIntent.ShowSplashInterstitial).getPlacement()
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
            val repository = this.getRepository() ?: return false
            val nativeAd = backNativeAd ?: return false
            
            // Repeat until native available or scope cancelled
            delay(1000)
            // There is no attempt limit. The loop ends only when the ad is showable or the scope
            // is inactive, and the first check waits 1 s.
            while (true) {
                // Check if scope still valid, exit if cancelled
                if (!scope.isActive) {
                    return false
                }
                
                // Re-obtain repository and check native readiness
                val currentRepo = this.getRepository()
                // The repository is read again on each pass. If it becomes null, that counts as
                // not showable and polling continues.
                val available = if (currentRepo == null) {
                    false
                } else {
                    currentRepo.isNativeShowable(nativeAd)
                }
                
                a_2.a("AdsModule").a("AdViewModel: waitBackNative: $available")
                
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
            val repository = this.getRepository() ?: return false
            val nativeAd = nativeAd ?: return false
            
            // Repeat until native available or scope cancelled
            delay(1000)
            while (true) {
                if (!scope.isActive) {
                    return false
                }
                
                // `== true` turns a null repository into false, so polling goes on instead of
                // ending.
                val available = this.getRepository()?.isNativeShowable(nativeAd) == true
                
                a_2.a("AdsModule").a("AdViewModel: waitNative: $available")
                
                if (available) {
                    return true
                }
                
                // delay is cancellable, so cancelling the calling coroutine ends the wait even if
                // the passed scope stays active.
                delay(1000)
            }
        
    }
}
