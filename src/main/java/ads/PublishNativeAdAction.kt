/*
 * Hands a ShowRegularNative intent's placement UUID and its eleven view references to the
 * repository to show a native, returning null without a repository.
 */
package ads

internal fun PublishNativeAdAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.ShowRegularNative
): Unit? {
    // Arguments are positional, so their order must match showNative's parameter order.
    return viewModel.repository?.showNative(
        action.placementUUID,
        action.nativeAdLayout,
        action.loadingProgressView,
        action.headlineView,
        action.bodyView,
        action.callToActionView,
        action.iconView,
        action.mediaView,
        action.advertiserView,
        action.ratingView,
        action.priceView,
        action.storeView
    )
}
