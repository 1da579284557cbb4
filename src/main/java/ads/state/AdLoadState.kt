package ads.state

/**
 * Load state of one native ad: Idle until a load starts, then Loading, Loaded or Failed, and Shown
 * once rendered.
 */
enum class AdLoadState {
    Idle,
    Loading,
    Loaded,
    Failed,
    Shown
}
