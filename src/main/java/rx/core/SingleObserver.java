package rx.core;

import app.rx.disposable.Disposable;

/**
 * Interface for a consumer of a single value or an error.
 *
 * @param <T> the value type
 */
public interface SingleObserver<T> {

    void onSubscribe(Disposable d);

    /**
     * One value in place of onNext, with no separate completion signal.
     */
    void onSuccess(T t);

    void onError(Throwable e);
}
