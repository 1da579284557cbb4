/*
 * Waits up to 12 seconds for the repository's rewarded ad to be ready, polling once a second after
 * a one-second pause, and reports the result on the view model's flows. The showing flow is
 * cleared first, so a later true there marks a failed wait rather than a stale value.
 */
package ads

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger

/**
 * Timed check for regular interstitial 2 readiness.
 */
class RegularInterstitial2CheckAction(
    private val viewModel: AdViewModel
) {
    suspend operator fun invoke() {
        viewModel.interstitialShowingFlow.value = false
        // Yields null when the 12 seconds run out first, which the check below treats the same as
        // false.
        val ready = withTimeoutOrNull(12000L) {
            if (viewModel.repository == null) return@withTimeoutOrNull false
            delay(1000L)
            while (isActive) {
                val repo = viewModel.repository
                val canShow = repo?.isRewardedReady() ?: false
                AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: $canShow")
                if (canShow) return@withTimeoutOrNull true
                delay(1000L)
            }
            false
        }

        AppLogger.tag("AdsModule").log("AdViewModel: CanShowRegularInterstitial_2: result = $ready")
        // Signal on the ready flow when the ad became available, otherwise on the showing flow
        if (ready == true) {
            viewModel.interstitialReadyFlow.value = true
        } else {
            viewModel.interstitialShowingFlow.value = true
        }
    }
}
