/*
 * Pairs a Throwable with a CoroutineContext and forwards every context operation to the wrapped
 * context. Because plus and minusKey return plain contexts, their results no longer carry the
 * exception.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

class ExceptionContext(val exception: Throwable, val context: CoroutineContext) : CoroutineContext
{
    override fun <E : Element> get(key: Key<E>) = context[key]

    override fun minusKey(key: Key<*>) = context.minusKey(key)

    override fun plus(context: CoroutineContext) = this.context.plus(context)

    override fun <R> fold(initial: R, operation: Function2<R, Element, R>) =
        context.fold(initial, operation)
}
