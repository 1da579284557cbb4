/*
 * Once the splash ready flag is set, initializes the repository's rewarded ad with the intent's
 * placement and then loads it; before that it returns without logging.
 */
package ads

import logging.AppLogger

/**
 * Load regular interstitial 2 — init + load ad.
 */
class LoadRegularInterstitial2Action(
    private val viewModel: AdViewModel,
    private val intent: AdViewModel.AdIntent
) {
    suspend operator fun invoke() {
        if (!viewModel.splashReadyFlow.value) return

        AppLogger.tag("AdsModule").log("AdViewModel: LoadRegularInterstitial_2")

        // The cast throws ClassCastException if the action was built with any other intent type.
        val placement = (intent as AdViewModel.AdIntent.LoadRegularInterstitial2).placement
        val repo = viewModel.repository
        if (repo != null) {
            repo.initRewarded(placement)
        }

        val repo2 = viewModel.repository
        if (repo2 != null) {
            repo2.loadRewarded()
        }
    }
}
