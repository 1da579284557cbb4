/*
 * Displays the repository's interstitial for the intent's placement only while the splash ready
 * flag is true; a null repository makes it a no-op.
 */
package ads

/**
 * Shows the regular interstitial for the intent's placement.
 */
class ShowRegularInterstitialResultAction(
    private val viewModel: AdViewModel,
    private val intent: AdViewModel.AdIntent
) {
    suspend operator fun invoke() {
        if (viewModel.splashReadyFlow.value) {
            val placement = (intent as AdViewModel.AdIntent.ShowRegularInterstitial).placement
            val repo = viewModel.repository
            repo?.showInterstitial(placement)
        }
    }
}
