package callbacks;

/**
 * Told by the lock screen's pattern view that the right pattern was drawn.
 */
public interface PatternUnlockListener {
    void onCompleted();
}
