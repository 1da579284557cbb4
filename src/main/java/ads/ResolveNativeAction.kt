/*
 * Suspends the caller until the view model's waitNative for this placement returns.
 */
package ads

internal suspend fun ResolveNativeAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.CanShowRegularNative
) {
    viewModel.waitNative(action.placementUUID)
}
