/*
 * Always logs the screen and ad names, but reserves a native for the placement only after the
 * splash is dismissed.
 */
package ads

import logging.AppLogger

internal fun ReserveNativeAction(
    action: AdViewModel.AdIntent.ReserveNative,
    viewModel: AdViewModel
) {
    AppLogger.tag("AdsModule")
        .log("AdViewModel: ReserveNative: ${action.screenName}; ${action.adName}")
    if (viewModel.isSplashDismissed.value) {
        viewModel.repository?.reserveNative(action.placementUUID, action.screenName, action.adName)
    }
}
