package states

/**
 * Whether AdManager creates and loads ads.
 */
enum class AppState {
    Enabled,
    Disabled
}
