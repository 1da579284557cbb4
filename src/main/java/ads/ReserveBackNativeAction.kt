/*
 * Always logs the screen and ad names, but reserves a back native for the placement only after the
 * splash is dismissed.
 */
package ads

import logging.AppLogger

internal fun ReserveBackNativeAction(
    action: AdViewModel.AdIntent.ReserveBackNative,
    viewModel: AdViewModel
) {
    AppLogger.tag("AdsModule")
        .log("AdViewModel: ReserveBackNative: ${action.screenName}; ${action.adName}")
    if (viewModel.isSplashDismissed.value) {
        viewModel.repository?.reserveBackNative(action.placementUUID, action.screenName, action.adName)
    }
}
