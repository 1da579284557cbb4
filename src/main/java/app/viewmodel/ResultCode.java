/*
 * Two outcomes whose ordinals, 0 and 1, are what CounterViewModel publishes.
 */
package app.viewmodel;

public enum ResultCode {
    RESULT_CANCELED,
    RESULT_OK
}
