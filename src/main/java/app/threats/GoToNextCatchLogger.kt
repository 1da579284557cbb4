package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Catch handler for GoToNext Flow collections
 */
private suspend fun FlowCollector<Boolean>.onGoToNextCatch(cause: Throwable) {
    // Logged as a warning only; nothing is emitted or rethrown here.
    AppLogger.withTag("AdsModule")
        .logWarning("ThreatsAppManagerFragment: catch: GoToNext: $cause")
}
