package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import te.j_2

/**
 * Resumes [completion] with [e] and then rethrows [e] to the caller.
 */
private fun resumeWithFailureAndRethrow(completion: Continuation<*>, e: Throwable) {
    // Completion is resumed before the throw, so it sees the failure even if the caller swallows
    // the rethrown exception.
    completion.resumeWithException(e)
    throw e
}

/**
 * Resumes this continuation with [Unit] through its interceptor; if that fails,
 * [completion] receives the exception, which is then rethrown.
 */
public fun Continuation<Unit>.startCoroutineCatching(completion: Continuation<*>) {
    try {
        j_2.b(intercepted(), Result.success(Unit), null)
    } catch (e: Throwable) {
        resumeWithFailureAndRethrow(completion, e)
    }
}

@Suppress("UNCHECKED_CAST")
public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // Created without interception, then wrapped by the context's interceptor; onCancellation
        // is passed through unchanged.
        j_2.b(createCoroutineUnintercepted(receiver, completion).intercepted(),
            Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithFailureAndRethrow(completion, e)
    }
