package select

import kotlin.coroutines.CoroutineContext

internal interface SelectBuilder<in R> {

    /**
     * Stores the result directly, without choosing a clause or changing the select state.
     */
    fun setResult(result: Any?)

    /**
     * Tries to select the clause registered with [clauseObject], using [result] as its result.
     * Returns whether the selection succeeded.
     */
    fun trySelect(clauseObject: Any?, result: Any?): Boolean

    /**
     * The context of this `select` operation.
     */
    val context: CoroutineContext
}
