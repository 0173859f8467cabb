package unnamed

/**
 * Exposes the ContextHolder that a scope runs in.
 */
interface ScopeHolder {
    val context: ContextHolder
}
