package unnamed

/**
 * Wraps a fixed context; toString shows it for debugging.
 */
public class ContextScope(context: ContextHolder) : ScopeHolder {
    override val coroutineContext: ContextHolder = context
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
