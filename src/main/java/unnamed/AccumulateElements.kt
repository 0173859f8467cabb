/*
 * Merges one context element into an accumulated coroutine context as a two-argument fold step.
 * The element replaces any entry with the same key. If the result holds a ContinuationInterceptor,
 * the interceptor is moved to the outermost, last position.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Lambda

object AccumulateElements : Lambda<CoroutineContext>(2), Function2<CoroutineContext, Element, CoroutineContext> {
    override fun invoke(acc: CoroutineContext, element: Element): CoroutineContext {
        // Dropping the element's own key first lets the new element win over an older one with
        // that key.
        val removed = acc.minusKey(element.key)
        // If nothing else is left, the element alone is the whole context and no wrapper is built.
        if (removed === EmptyCoroutineContext) return element
        
        val interceptor = removed[ContinuationInterceptor]
        return if (interceptor == null) CombinedContext(removed, element) else {
            val left = removed.minusKey(ContinuationInterceptor)
            // When the interceptor was the only other entry, the result is just element then
            // interceptor. For example, an interceptor-only acc plus one element gives
            // CombinedContext(element, interceptor).
            if (left === EmptyCoroutineContext) CombinedContext(element, interceptor)
            else CombinedContext(CombinedContext(left, element), interceptor)
        }
        
    }
}
