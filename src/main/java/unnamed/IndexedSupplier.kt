package unnamed

/**
 * A result function that also exposes an integer index.
 */
interface IndexedSupplier<R> : ResultFunction<R> {
    fun getIndex(): Int
}
