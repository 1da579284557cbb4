/*
 * Coordinates a lock-free select through one atomically updated state field. That field moves
 * among empty, a list of registered clause objects, a waiting o_2 value, the winning Clause, and
 * the closed or cancelled markers. trySelectInternal drives the registration and selection steps.
 * Before waiting it appends clause objects. While waiting it finds the matching Clause and
 * installs it with a compare-and-set, so only one caller wins, then stores the result and tries to
 * resume. trySelect and selectResult only interpret its numeric code. Cancellation through d or
 * invoke forces the cancelled marker, resumes or disposes each clause handle and replaces the
 * result.
 */
package select

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import oe.e3_2
import oe.f1_2
import oe.m_2
import oe.o_2
import te.d0_2

internal open class SelectBuilderImpl<in R>(
    override val context: CoroutineContext
): m_2(), SelectBuilder<R>, e3_2 {

    companion object {
        /**
         * The field name string must match the state property. Renaming either one breaks updater
         * creation when the class loads.
         */
        private val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SelectBuilderImpl::class.java, Any::class.java, "state"
        )
    }

    private var result: Any? = null
    private var clauses: List<Clause>? = null
    private var continuation: Any? = null
    private var resumeMode: Int = 0

    /**
     * The field updater requires a volatile field and rejects one that is not.
     */
    @Volatile
    private var state: Any? = null

    /**
     * Matches by identity, not equals. Yields null when no clause list is set and throws when a
     * list exists but holds no match.
     */
    private fun findClause(clauseObject: Any?): Clause? {
        val clauses = clauses ?: return null
        return clauses.find { it.clauseObject === clauseObject }
            ?: error("Clause with object $clauseObject is not found")
    }

    // Returns 0 when the waiting select was resumed, 1 when the clause object was registered,
    // 2 when the select is cancelled or could not be resumed, 3 when it is already completed.
    private fun trySelectInternal(clauseObject: Any?, result: Any?): Int {
        loop@ while (true) {
            val curState: Any? = stateUpdater.get(this)

            when {
                // The `select` is waiting: pick the clause and try to resume it
                curState is o_2<*> -> {
                    // Find the clause registered with this object
                    val clause: Clause = findClause(clauseObject) ?: continue@loop
                    // Create `onCancellation` before we set `result` and change `state`.
                    val onCancellation = clause.createOnCancellation(this, result)
                    // Only the caller whose compare-and-set installs the Clause goes on.
                    // Concurrent callers then see a Clause and get 3.
                    if (stateUpdater.compareAndSet(this, curState, clause)) {
                        this.result = result
                        if (SelectStates.tryResume(curState, onCancellation)) {
                            return 0
                        } else {
                            // A failed resume leaves the state on the Clause but clears the
                            // result, and the caller reports 2.
                            this.result = null
                            return 2
                        }
                    }
                }

                // The `select` is already completed
                curState == SelectStates.closed || curState is SelectBuilderImpl<*>.Clause -> {
                    return 3
                }

                // The `select` is already cancelled
                curState == SelectStates.cancelled -> {
                    return 2
                }

                // Just register the clause
                else -> {
                    when {
                        curState == SelectStates.empty -> {
                            val newList: List<Any?> = listOf(clauseObject)
                            if (stateUpdater.compareAndSet(this, curState, newList)) {
                                return 1
                            }
                        }

                        curState is List<*> -> {
                            // A new list is built so that a lost compare-and-set leaves the old
                            // state intact for the retry. For example, registering b over [a]
                            // installs [a, b].
                            val newList: List<Any?> = (curState as Collection<*>) + clauseObject
                            if (stateUpdater.compareAndSet(this, curState, newList)) {
                                return 1
                            }
                        }

                        else -> error("Unexpected state: $curState")
                    }
                }
            }
        }
    }

    /**
     * Only records the continuation and resume mode, and resumes nothing here.
     */
    override fun  a(
        continuation: d0_2<*>,
        resumeMode: Int,
    ) {
        this.continuation = continuation
        this.resumeMode = resumeMode
    }

    override fun setResult(result: Any?) {
        this.result = result
    }

    /**
     * True only for code 0, so a plain registration (code 1) counts as not selected.
     */
    override fun trySelect(clauseObject: Any?, result: Any?): Boolean =
        trySelectInternal(clauseObject, result) == 0

    fun selectResult(clauseObject: Any?, result: Any?): CategoryItem {
        val registrationResult = trySelectInternal(clauseObject, result)
        return SelectStates.toResult(registrationResult)
    }

    override fun d(cause: Throwable?) {
        // Mark this `select` as cancelled
        while (true) { // lock-free loop on state
            val curState = stateUpdater.get(this)
            // Closed is the only state left untouched. Waiting, listed and even selected states
            // are all overwritten with cancelled.
            if (curState === SelectStates.closed) return // it is already closed
            if (stateUpdater.compareAndSet(this, curState, SelectStates.cancelled)) break
        }
        // Without a clause list, the result keeps its previous value.
        val clauses = clauses ?: return
        clauses.forEach { it.resumeOrDispose() }
        this.result = SelectStates.cancelledResult
        this.clauses = null
    }

    override fun invoke(cause: Throwable?) {
        d(cause)
    }

    inner class Clause(
        @JvmField var clauseObject: Any?,
        private val result: Any?,
        @JvmField var onCancellationConstructor: ((select: SelectBuilder<*>, result: Any?, internalResult: Any?) -> Function1<Throwable, Unit>?)?,
    ) {
        @JvmField var handle: Any? = null // Either a d0_2 or an f1_2
        @JvmField var resumeMode: Int = 0

        fun createOnCancellation(select: SelectBuilder<*>, internalResult: Any?) =
            onCancellationConstructor?.invoke(select, result, internalResult)

        /**
         * A null handle, or one of any other type, is ignored.
         */
        fun resumeOrDispose() {
            when (val handle: Any? = handle) {
                is d0_2<*> -> handle.o(resumeMode, null, context)
                is f1_2 -> handle.dispose()
                else -> {}
            }
        }
    }
}
