package unnamed

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Creates the dispatcher for the main thread.
 */
interface DispatcherFactory {
    fun hintOnError(): String

    fun createDispatcher(factories: List<DispatcherFactory>): MainCoroutineDispatcher

    /**
     * Used to rank this factory against the other implementations.
     */
    fun getLoadPriority(): Int
}
