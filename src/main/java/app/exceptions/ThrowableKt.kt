/*
 * Sets a throwable's cause through initCause, which allows this only once.
 */
package app.exceptions

internal fun Throwable.chainCause(cause: Throwable) {
    this.initCause(cause)
}
