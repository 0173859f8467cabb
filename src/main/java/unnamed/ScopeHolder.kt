package unnamed

/**
 * Exposes the ContextHolder that a scope runs in.
 */
typealias ScopeHolder = kotlinx.coroutines.CoroutineScope
