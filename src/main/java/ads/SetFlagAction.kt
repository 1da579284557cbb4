/*
 * Disposes the back native held for the placement UUID; returns null without a repository.
 */
package ads

internal fun SetFlagAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.DisposeBackNative
): Unit? {
    return viewModel.repository?.disposeBackNativeByUuid(action.placementUUID)
}
