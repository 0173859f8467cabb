/*
 * Array of atomically updated slots that grows when a write goes past its end. Reads beyond the
 * end return null instead of throwing.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class GrowableAtomicArray<T : Any>(size: Int) {
    @Volatile
    private var array: AtomicReferenceArray<T> = AtomicReferenceArray(size)

    fun get(index: Int): T? {
        // Reading the volatile field once means the length check and the read use the same array.
        val array = array
        return if (index < array.length()) array.get(index) else null
    }

    fun set(index: Int, value: T) {
        var array = array
        val length = array.length()
        if (index < length) {
            array[index] = value
            return
        }

        // The array grows to at least double its length. For example, length 4 with index 5 gives
        // max(6, 8) = 8, while index 10 gives 11.
        val newSize = Math.max(index + 1, length * 2)
        val update = AtomicReferenceArray<T>(newSize)
        for (i in 0 until length) {
            update[i] = array[i]
        }
        update[index] = value
        this.array = update
    }

    fun size(): Int = array.length()
}
