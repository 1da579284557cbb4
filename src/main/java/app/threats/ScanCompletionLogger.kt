/*
 * Logs how the handleScanState flow ended; a null cause, printed as null, means it finished
 * without error.
 */
package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Completion handler for handleScanState Flow
 */
private suspend fun FlowCollector<ThreatScanViewModel.ScanState>.handleScanStateOnCompletion(cause: Throwable?) {
    AppLogger.withTag("ThreatScanAppFragment")
        .log("onCompletion: handleScanState: $cause")
}
