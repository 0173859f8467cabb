package unnamed

/**
 * Runs when an element is not delivered. onUndelivered gets value, and anything it throws goes to
 * the context's exception handler.
 */
class UndeliveredHandler(val onUndelivered: OneArgFunction<Any?, Unit>, val value:
Any?, val context: ContextHolder) :
    LambdaBase<Unit>(1), OneArgFunction<Throwable, Unit>
{
    override operator fun invoke(p1: Throwable) = run {
        (CoroutineUtils.callUndelivered(onUndelivered, value, null))?.let { finalException ->
            kotlinx.coroutines.handleCoroutineException(context, finalException)
        }
        return@run
    }
}
