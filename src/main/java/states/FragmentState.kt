package states

/**
 * The screen the suspicious-apps check shows: scanning again (Resetting), waiting for the result,
 * the list of apps found, or trusting them all.
 */
enum class FragmentState {
    Listing,
    Resetting,
    Trust,
    Waiting
}
