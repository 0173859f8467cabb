package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

object AccumulateElements : LambdaBase<ContextHolder>(2), BinaryFunction<ContextHolder, ContextElement, ContextHolder> {
    override fun invoke(acc: ContextHolder, element: ContextElement): ContextHolder {
        // Drops any element with the same key, so the new element replaces it.
        val removed = acc.minusKey(element.key)
        if (removed === EmptyCoroutineContext) return element
        
        // The interceptor is always moved to the end of the chain, after the new element.
        val interceptor = removed[ContinuationInterceptor]
        return if (interceptor == null) CombinedContext(removed, element) else {
            val left = removed.minusKey(ContinuationInterceptor)
            if (left === EmptyCoroutineContext) CombinedContext(element, interceptor)
            else CombinedContext(CombinedContext(left, element), interceptor)
        }
        
    }
}
