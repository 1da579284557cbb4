/*
 * Handles LoadBackNative by creating a back native for the given activity and then loading all
 * back natives.
 */
package ads

import logging.AppLogger

internal fun LoadBackNativeAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.LoadBackNative
) {
    // Until the splash is dismissed, the intent is dropped rather than queued.
    if (viewModel.isSplashDismissed.value) {
        AppLogger.tag("AdsModule").log("AdViewModel: LoadBackNative")
        viewModel.repository?.createBackNative(action.activityRef)
        viewModel.repository?.loadAllBackNatives()
    }
}
