/*
 * Interface for a function that also reports an integer index through getIndex.
 */
package unnamed

interface IndexedSupplier<R> : Function<R> {
    fun getIndex(): Int
}
