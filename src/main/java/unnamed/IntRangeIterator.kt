/*
 * Walks from start toward end in steps of step and yields end last. It stops only when a value
 * equals end exactly, so for example start 1, end 7, step 3 yields 1, 4, 7.
 */
package unnamed

import kotlin.collections.IntIterator

class IntRangeIterator(start: Int, end: Int, step: Int) : IntIterator() {
    private val finalElement: Int = end
    private var hasNext: Boolean = if (step > 0) start <= end else start >= end
    private val step: Int = step
    private var next: Int = if (hasNext) start else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            // After the final element has been returned, a further call throws.
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
