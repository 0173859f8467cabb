package unnamed

public abstract class AbstractContextKey<B : ContextElement, E : B>(
    baseKey: ContextKey<B>,
    private val keyFactory: (ContextElement) -> E?
) : ContextKey<E> {

    /**
     * Root of the key hierarchy.
     */
    internal val rootKey: ContextKey<*> = when (baseKey) {
        is AbstractContextKey<*, *> -> baseKey.rootKey

        else -> baseKey
    }
}
