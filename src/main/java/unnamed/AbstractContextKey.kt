package unnamed

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

public abstract class AbstractContextKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val keyFactory: (Element) -> E?
) : Key<E> {

    /**
     * Root of the key hierarchy.
     */
    internal val rootKey: Key<*> = when (baseKey) {
        is AbstractContextKey<*, *> -> baseKey.rootKey

        else -> baseKey
    }
}
