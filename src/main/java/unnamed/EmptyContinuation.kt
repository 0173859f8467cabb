package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A continuation with an empty context that ignores the result it is resumed with.
 */
object EmptyContinuation : Continuation<Any?> {
    /**
     * No dispatcher or job is available, since the context is always empty.
     */
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    /**
     * Both success and failure are dropped without any effect.
     */
    override fun resumeWith(result: Result<Any?>) {
        // Nothing to do
    }
}
