package util.lazy;

/**
 * Computes the value of a {@link LazyValue} on its first get().
 */
public interface Initializer<T> {

    T get();
}
