/*
 * Base continuation for restricted-suspension lambdas: construction throws
 * IllegalArgumentException unless the completion is null or uses EmptyCoroutineContext, and its
 * own context is always empty.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class RestrictedSuspendLambda(
    completion: Continuation<Any>?
) : BaseContinuation(completion) {
    init {
        require(completion == null || completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
