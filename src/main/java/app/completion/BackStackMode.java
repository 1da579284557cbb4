package app.completion;

/**
 * How navigateBack unwinds: the whole back stack, or one entry.
 */
public enum BackStackMode {
    POP_MAIN,
    POP_BACK
}
