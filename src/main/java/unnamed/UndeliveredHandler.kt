/*
 * Cancellation callback that passes value to onUndelivered through CoroutineUtils.callUndelivered.
 * Any exception that call returns is reported with handleCoroutineException in the stored context;
 * cause is ignored.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class UndeliveredHandler(val onUndelivered: Function1<Any?, Unit>, val value:
Any?, val context: CoroutineContext) :
    Lambda<Unit>(1), Function1<Throwable, Unit>
{
    override operator fun invoke(cause: Throwable) = run {
        (CoroutineUtils.callUndelivered(onUndelivered, value, null))?.let { finalException ->
            kotlinx.coroutines.handleCoroutineException(context, finalException)
        }
        return@run
    }
}
