/*
 * Logs the throwable from the ad-library-initialized check under the AdsModule tag; nothing is
 * emitted to the collector.
 */
package ads

import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

internal fun AdLibInitErrorHandler(collector: FlowCollector<Boolean>, throwable: Throwable) {
    AppLogger.tag("AdsModule").log("AdViewModel: catch: isAdLibInitialized: $throwable")
}
