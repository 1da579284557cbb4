/*
 * Reports how many of a total items have been handled.
 */
package app.cache2;

public interface ProgressCallback {

    void onProgress(int current, int total);
}
