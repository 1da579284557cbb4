/*
 * Source of a single value or an error, delivered to a SingleObserver on subscribe.
 */
package rx.core;

public interface SingleSource<T> {

    void subscribe(SingleObserver<? super T> observer);
}
