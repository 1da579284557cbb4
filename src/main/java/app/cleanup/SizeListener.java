/*
 * Receives a group's previous and new byte totals after each change.
 */
package app.cleanup;

interface SizeListener {
    void onSizeChanged(long oldSize, long newSize);
}
