/*
 * Disposes the regular native held for the placement UUID; returns null without a repository.
 */
package ads

internal fun SetInterstitialAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.DisposeRegularNative
): Unit? {
    return viewModel.repository?.disposeNativeByUuid(action.placementUUID)
}
