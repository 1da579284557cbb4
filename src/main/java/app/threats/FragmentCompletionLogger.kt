/*
 * Logs how the handleFragmentViewState flow finished under the ThreatScanAppFragment tag; the
 * cause prints as null after normal completion.
 */
package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Completion handler for handleFragmentViewState Flow
 */
private suspend fun FlowCollector<ThreatAppManagerViewModel.ThreatAppUiState>.handleFragmentViewStateOnCompletion(cause: Throwable?) {
    AppLogger.withTag("ThreatScanAppFragment")
        .log("onCompletion: handleFragmentViewState: $cause")
}
