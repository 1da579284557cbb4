/*
 * Callback pair a group fires as its clean cycle starts and ends.
 */
package app.cleanup;

interface CleanListener {
    void onStarted();

    void onFinished();
}
