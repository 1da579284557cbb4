/*
 * Once the splash ready flag is set, initializes the repository's interstitial with the intent's
 * placement and then loads it; otherwise it returns without logging.
 */
package ads

import logging.AppLogger

/**
 * Load regular interstitial — init + load ad.
 */
class LoadRegularInterstitialAction(
    private val viewModel: AdViewModel,
    private val intent: AdViewModel.AdIntent
) {
    suspend operator fun invoke() {
        if (!viewModel.splashReadyFlow.value) return

        AppLogger.tag("AdsModule").log("AdViewModel: LoadRegularInterstitial")

        // Init interstitial with placement
        val placement = (intent as AdViewModel.AdIntent.LoadRegularInterstitial).placement
        // Read separately for init and load; a null repository skips that step alone.
        val repo = viewModel.repository
        if (repo != null) {
            repo.initInterstitial(placement)
        }

        // Load ad
        val repo2 = viewModel.repository
        if (repo2 != null) {
            repo2.loadInterstitial()
        }
    }
}
