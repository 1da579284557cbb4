/*
 * Tracks a set of disposables so they can be disposed together, checking the volatile disposed
 * flag without the lock and again inside it. Dispose detaches the set under the lock and empties
 * it outside. After that, add disposes its argument at once instead of storing it. Errors from
 * members are collected and rethrown only after every member has been tried.
 */
package app.rx.disposable;

import io.reactivex.exceptions.CompositeException;

import io.reactivex.internal.functions.ObjectHelper;
import container.DisposableContainer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set to null by dispose; only read or written while holding the
     * lock on this.
     */
    OpenHashSet<Disposable> disposables;

    /**
     * Volatile so the unlocked checks see a dispose made on another thread; it only ever goes from
     * false to true.
     */
    volatile boolean disposed;

    // Removes the disposable without disposing it
    @Override
    public boolean remove(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> ds = disposables;
                    if (ds != null && ds.remove(disposable)) {
                        return true;
                    }
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean removeAndDispose(Disposable disposable) {
        // Disposes only when remove actually took the disposable out, so one never added or
        // already removed is left alone.
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    // Disposes the given disposable right away if this container is already disposed
    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> ds = disposables;
                    if (ds == null) {
                        ds = new OpenHashSet<Disposable>();
                        disposables = ds;
                    }
                    ds.add(disposable);
                    return true;
                }
            }
        }

        disposable.dispose();
        return false;
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        // The slot array contains nulls for empty slots, and these fail the instanceof check.
        Object[] array = set.keys();

        List<Throwable> errors = null;

        for (Object o : array) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single error is rethrown directly, wrapped if checked; two or more go out together
            // in a CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> ds;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            ds = disposables;
            disposables = null;
        }

        // Runs outside the lock, so member dispose calls never happen while this object is locked.
        disposeAll(ds);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

}
