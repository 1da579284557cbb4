/*
 * Logs, under the ThreatScanAppFragment tag, the error that ended the handleFragmentViewState
 * flow; it emits no value and rethrows nothing.
 */
package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Catch handler for handleFragmentViewState Flow
 */
private suspend fun FlowCollector<ThreatAppManagerViewModel.ThreatAppUiState>.handleFragmentViewStateOnCatch(cause: Throwable) {
    AppLogger.withTag("ThreatScanAppFragment")
        .log("catch: handleFragmentViewState: $cause")
}
