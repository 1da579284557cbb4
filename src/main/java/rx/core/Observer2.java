package rx.core;

import app.rx.disposable.Disposable;

/**
 * Interface for a consumer of signals from an observable sequence.
 *
 * @param <T> the value type
 */
public interface Observer2<T> {

    void onSubscribe(Disposable d);

    void onNext(T t);

    /**
     * There is no completion signal; only values and an error can be delivered.
     */
    void onError(Throwable e);
}
