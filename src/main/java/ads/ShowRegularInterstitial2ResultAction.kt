/*
 * Shows the repository's rewarded ad for the intent's placement, but only once the splash ready
 * flag is true; with no repository nothing happens.
 */
package ads

/**
 * Shows the regular interstitial 2 for the intent's placement.
 */
class ShowRegularInterstitial2ResultAction(
    private val viewModel: AdViewModel,
    private val intent: AdViewModel.AdIntent
) {
    suspend operator fun invoke() {
        if (viewModel.splashReadyFlow.value) {
            val placement = (intent as AdViewModel.AdIntent.ShowRegularInterstitial2).placement
            val repo = viewModel.repository
            repo?.showRewarded(placement)
        }
    }
}
