package unnamed

import kotlin.coroutines.EmptyCoroutineContext

typealias ContextHolder = kotlin.coroutines.CoroutineContext
typealias ContextKey<E> = kotlin.coroutines.CoroutineContext.Key<E>
typealias ContextElement = kotlin.coroutines.CoroutineContext.Element
