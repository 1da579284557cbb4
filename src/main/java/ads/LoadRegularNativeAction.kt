/*
 * Handles LoadRegularNative by creating a native for the given activity and then loading all
 * natives.
 */
package ads

import logging.AppLogger

internal fun LoadRegularNativeAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.LoadRegularNative
) {
    // Until the splash is dismissed, the intent is dropped rather than queued.
    if (viewModel.isSplashDismissed.value) {
        AppLogger.tag("AdsModule").log("AdViewModel: LoadRegularNative")
        viewModel.repository?.createNative(action.activityRef)
        viewModel.repository?.loadAllNatives()
    }
}
