/*
 * Minimal contract for a resource that can be released and queried.
 */
package app.rx.disposable;

public interface Disposable {

    void dispose();

    boolean isDisposed();
}
