/*
 * Hands a ShowBackNative intent's placement UUID and its eleven view references to the repository
 * to show a back native, returning null without a repository.
 */
package ads

internal fun PublishBackNativeAdAction(
    viewModel: AdViewModel,
    action: AdViewModel.AdIntent.ShowBackNative
): Unit? {
    // Arguments are positional, so their order must match showBackNative's parameter order.
    return viewModel.repository?.showBackNative(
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
