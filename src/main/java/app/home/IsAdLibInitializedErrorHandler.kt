/*
 * Error handler for the isAdLibInitialized Boolean flow: logs the throwable under the AdsAdMob tag
 * and emits nothing to the collector.
 */
package app.home

import re.FlowCollector

import logging.AppLogger

internal class IsAdLibInitializedErrorHandler : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<Boolean>,
        throwable: Throwable
    ) {
        AppLogger.getLogger("AdsAdMob").log("MainFragment: catch: isAdLibInitialized: $throwable")
    }
}
