/*
 * Suspends the caller until the view model's waitBackNative for this placement returns.
 */
package ads

internal suspend fun ResolveRegularAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.CanShowBackNative
) {
    viewModel.waitBackNative(action.placementUUID)
}
