package ads

import logging.AppLogger

/**
 * Load splash interstitial — init + load ad.
 */
class LoadSplashInterstitialAction(
    private val viewModel: AdViewModel,
    private val intent: AdViewModel.AdIntent
) {
    suspend operator fun invoke() {
        // This runs without waiting for splashReadyFlow, unlike the regular loads.
        AppLogger.tag("AdsModule").log("AdViewModel: LoadSplashInterstitial")

        // Init back ad with placement
        val placement = (intent as AdViewModel.AdIntent.LoadSplashInterstitial).placement
        // Init and load each reread the repository, and a null skips only that step.
        val repo = viewModel.repository
        if (repo != null) {
            repo.initBackAd(placement)
        }

        // Load ad
        val repo2 = viewModel.repository
        if (repo2 != null) {
            repo2.loadBackAd()
        }
    }
}
