/*
 * Lists the screen states a view can ask the threat manager to show.
 */
package app.threats

sealed class AppState {
    object WaitingState : AppState()
    object ListingState : AppState()
    object ScanningState : AppState()
    object DetailingState : AppState()
    object TrustingState : AppState()
}
