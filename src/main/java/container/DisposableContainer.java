package container;

import app.rx.disposable.Disposable;

/**
 * A container of disposables: add, remove without disposing, and remove with disposing.
 */
public interface DisposableContainer {

    boolean add(Disposable disposable);

    boolean remove(Disposable disposable);

    boolean removeAndDispose(Disposable disposable);
}
