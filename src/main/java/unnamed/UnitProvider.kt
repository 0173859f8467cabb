package unnamed

/**
 * Shared no-op lambda for places that need a callback that does nothing.
 */
val UnitProvider: () -> Unit = {}
