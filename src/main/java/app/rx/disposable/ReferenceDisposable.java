/*
 * Base for disposables that own one non-null value and hand it to a subclass release hook.
 */
package app.rx.disposable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

// Holds a value and releases it once on the first dispose
abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    ReferenceDisposable(T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    protected abstract void release(T value);

    @Override
    public final void dispose() {
        // The plain get skips the atomic swap when already disposed; getAndSet lets only one
        // racing caller receive the value.
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                release(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
