package unnamed

/**
 * Declares two operations, reset and size, for implementers.
 */
interface Resettable {
    fun reset()
    fun size(): Int
}
