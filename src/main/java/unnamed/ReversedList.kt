package unnamed

import kotlin.collections.AbstractList

class ReversedList<T>
/**
 * Creates a reversed view of the specified [delegate] list.
 */
constructor(
        /**
         * Returns the source list being reversed.
         */
        val delegate: List<T>) : AbstractList<T>() {

    override val size: Int
            get() = this.delegate.size

    override operator fun get(index: Int): T {
        // Index 0 maps to the delegate's last element. For example, with size 3, index 0 reads
        // delegate[2].
        if (index !in 0..ListOps.lastIndex(this)) {
            throw IndexOutOfBoundsException("Element index $index must be in range [${0..ListOps.lastIndex(this)}].")
        }
        return this.delegate[ListOps.lastIndex(this) - index]
    }
}
