package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Catch handler for CanShowInterstitial Flow
 */
private suspend fun FlowCollector<Boolean>.onCanShowInterstitialCatch(cause: Throwable) {
    // Logged as a warning only; nothing is emitted or rethrown here.
    AppLogger.withTag("AdsModule")
        .logWarning("ThreatsAppManagerFragment: catch: CanShowInterstitial: $cause")
}
