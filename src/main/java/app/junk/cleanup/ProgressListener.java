/*
 * Receives a group's byte total before and after each change.
 */
package app.junk.cleanup;

interface ProgressListener{
    void onProgress(long before,long after);
}
