package unnamed

/**
 * Wraps a context with a throwable; every lookup and operation goes to the wrapped context.
 */
class ExceptionContext(val exception: Throwable, val context: ContextHolder) : ContextHolder
{
    override fun <E : ContextElement> get(key: ContextKey<E>) = context[key]

    override fun minusKey(key: ContextKey<*>) = context.minusKey(key)

    // plus returns the wrapped context's result, so the exception is lost after combining.
    override fun plus(context: ContextHolder) = this.context.plus(context)

    override fun <R> fold(initial: R, operation: BinaryFunction<R, ContextElement, R>) =
        context.fold(initial, operation)
}
