/*
 * Logs the error that stopped the handleScanState flow under the ThreatScanAppFragment tag,
 * without emitting or rethrowing.
 */
package app.threats

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

/**
 * Catch handler for handleScanState Flow
 */
private suspend fun FlowCollector<ThreatScanViewModel.ScanState>.handleScanStateOnCatch(cause: Throwable) {
    AppLogger.withTag("ThreatScanAppFragment")
        .log("catch: handleScanState: $cause")
}
