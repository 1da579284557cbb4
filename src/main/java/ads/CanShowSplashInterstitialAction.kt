/*
 * Polls the repository's back ad once a second after an initial one-second wait, returning true
 * once it is ready, and false straight away when no repository exists.
 */
package ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import logging.AppLogger

/**
 * Polls splash interstitial readiness once a second.
 */
class CanShowSplashInterstitialAction(
    private val viewModel: AdViewModel
) {
    suspend fun CoroutineScope.invoke(): Boolean {
        if (viewModel.repository == null) return false
        delay(1000L)
        while (isActive) {
            // Read again on every pass, so a repository cleared meanwhile counts as not ready.
            val repo = viewModel.repository
            val canShow = repo?.isBackAdReady() ?: false
            AppLogger.tag("AdsModule").log("AdViewModel: CanShowSplashInterstitial: $canShow")
            if (canShow) return true
            delay(1000L)
        }
        return false
    }
}
