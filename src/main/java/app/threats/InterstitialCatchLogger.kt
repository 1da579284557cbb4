package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Catch handler for CanShowInterstitial Flow
 */
private suspend fun FlowCollector<Boolean>.onCanShowInterstitialCatch(cause: Throwable) {
    // Logged at info level only (AppLogger has no warning level); nothing is emitted or rethrown here.
    AppLogger.withTag("AdsModule")
        .info("ThreatsAppManagerFragment: catch: CanShowInterstitial: $cause")
}
