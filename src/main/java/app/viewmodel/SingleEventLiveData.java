/*
 * Makes LiveData one-shot by pairing setValue with a pending flag that the first wrapped observer
 * to run clears.
 */
package app.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.AppLogger;

// Delivers each value set only once, to a single observer
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(
            @NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            AppLogger.tag("SingleEventLiveData").log("Multiple observers registered but only one will be notified of changes.");
        }

        // Each observer is wrapped; compareAndSet lets only the first wrapper to see a value pass
        // it on, and a re-delivery when the owner becomes active again finds the flag cleared.
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // Set before dispatch so the wrapper triggered inside super.setValue sees it.
        pending.set(true);
        super.setValue(t);
    }
}
