package rx.core;

import org.reactivestreams.Publisher;

/**
 * A source that is a Reactive-Streams Publisher.
 *
 * @param <T> the element type the Flow
 */
public interface Flow<T> extends Publisher<T> {
}
