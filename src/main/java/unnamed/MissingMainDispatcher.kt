/*
 * A Main dispatcher whose dispatch and isDispatchNeeded both throw IllegalStateException through
 * missing(); immediate returns this same object.
 */
package unnamed

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

class MissingMainDispatcher : MainCoroutineDispatcher(), DelaySupport {
    val cause: Throwable? = null
    val message: String? = null

    override fun dispatch(context: CoroutineContext, block: Runnable): Unit = missing()
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = missing()

    fun missing(): Nothing {
        // cause and message are both fixed to null, so this branch, which asks for a module that
        // provides the Main dispatcher, is the one taken.
        if (cause == null) {
            throw IllegalStateException(
                "Module with the Main dispatcher is missing. " +
                        "Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                        "and ensure it has the same version as 'kotlinx-coroutines-core'"
            )
        } else {
            val reason = if (message != null) ". $message" else ""
            throw IllegalStateException("Module with the Main dispatcher had failed to initialize$reason", cause)
        }
    }

    override val immediate: MainCoroutineDispatcher
        get() = this

    /**
     * Prints Dispatchers.Main[missing], adding ", cause=…" only when cause is set.
     */
    override fun toString(): String {
        return StringConcat.start("Dispatchers.Main[missing")
            .append(if (cause != null) ", cause=$cause" else "")
            .append(']')
            .toString()
    }
}
