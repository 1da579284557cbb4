/*
 * Source that pushes a sequence of items and errors to an Observer2 on subscribe.
 */
package rx.core;

public interface Source<T> {

    void subscribe(Observer2<? super T> observer);
}
