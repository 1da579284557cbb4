/*
 * Error handler for the canShowNative Boolean flow: logs the throwable under the AdsModule tag and
 * emits nothing to the collector.
 */
package app.home

import re.FlowCollector

import logging.AppLogger

internal class CanShowNativeErrorHandler : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<Boolean>,
        throwable: Throwable
    ) {
        AppLogger.getLogger("AdsModule").log("MainFragment: catch: canShowNative: $throwable")
    }
}
