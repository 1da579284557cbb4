package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.h_2
import kotlinx.coroutines.TimeoutCancellationException
import oe.h2_2
import te.c0_2
import te.k0_2

/**
 * Runs the block in the current thread until its first suspension point and resumes
 * [completion] with its result or failure unless the block suspended.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>,
) {
    // The block and every resumption below use probeCompletion, not completion directly.
    val probeCompletion = h_2.a(completion)
    val result = try {
        val context = completion.context
        // The value returned here goes back to k0_2.a after the block, whether it returns or
        // throws.
        val oldValue = k0_2.c(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, probeCompletion)
        } finally {
            k0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        probeCompletion.resumeWith(Result.failure(e))
        // Returning here keeps completion from being resumed a second time below.
        return
    }
    // A suspended block resumes the completion itself later, so resuming here too would complete
    // it twice.
    if (result !== COROUTINE_SUSPENDED) {
        (probeCompletion as Continuation<Any?>).resumeWith(Result.success(result))
    }
}

/**
 * Runs [block] with this coroutine as its continuation in the current thread.
 * Returns [COROUTINE_SUSPENDED] while no final state is available, otherwise the unboxed
 * final state; an exceptional final state is rethrown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> c0_2<T>.callUndispatched(
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception becomes a state object, so it passes through x0 like a normal result.
        oe.c0_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = x0(result)
    // h2_2.b from x0 is also reported as suspended.
    if (state === h2_2.b) return COROUTINE_SUSPENDED
    if (state is oe.c0_2) throw state.a
    return h2_2.h(state)
}

/**
 * Like [callUndispatched], except that a [TimeoutCancellationException] raised for this
 * coroutine is not rethrown: the block's own result is returned instead, or its own
 * failure is rethrown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> c0_2<T>.callUndispatchedWithTimeout(
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    val result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        oe.c0_2(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = x0(result)
    if (state === h2_2.b) return COROUTINE_SUSPENDED
    if (state is oe.c0_2) {
        val cause = state.a
        // Only a timeout raised for this coroutine is unwrapped; one from another scope is
        // rethrown.
        if (cause is TimeoutCancellationException && cause.a === this) {
            // The block's own failure or value takes precedence over this coroutine's timeout.
            if (result is oe.c0_2) throw result.a
            return result
        }
        throw cause
    }
    return h2_2.h(state)
}
