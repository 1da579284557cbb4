/*
 * Computes a value on the first call to get and returns that cached value on every later call,
 * using double-checked locking.
 */
package util.lazy;

/**
 * Value that will be initiated when the call for get() first time.
 * Lazy loading
 */
public class LazyValue<T> {

    private static final Object UNINITIALIZED = new Object();
    /**
     * A private sentinel marks the unset state, so a null result is cached as well and the
     * initializer does not run again.
     */
    private volatile Object value = UNINITIALIZED;
    private final Object lock = new Object();
    private Initializer<T> initializer;

    public LazyValue(Initializer<T> initializer) {
        this.initializer = initializer;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        Object r = value;
        if (r == UNINITIALIZED) {
            synchronized (lock) {
                r = value;
                // Checks again under the lock, so threads that all passed the first check still
                // run the initializer only once.
                if (r == UNINITIALIZED) {
                    r = initializer.get();
                    value = r;
                    initializer = null;
                }
            }
        }
        return (T) r;
    }
}
