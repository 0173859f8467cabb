/*
 * A runnable that carries a due time and a submit time, ordered so that the earliest due task
 * comes first. Its heap reference and index are read and set only through the four node methods.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ThreadSafeHeap

@OptIn(InternalCoroutinesApi::class)
class TimedRunnable constructor(
    @JvmField val run: Runnable,
    @JvmField val submitTime: Long,
    /** When the runnable is due, the first key of the order. */
    @JvmField val time: Long = 0
) : Comparable<TimedRunnable>, Runnable, ThreadSafeHeapNode {

    @JvmField
    var heap: ThreadSafeHeap<*>? = null

    @JvmField
    var index: Int = 0

    override fun updateIndex(index: Int) {
        this.index = index
    }

    override fun updateHeap(h: ThreadSafeHeap<*>?) {
        heap = h
    }

    override fun obtainHeap(): ThreadSafeHeap<*>? {
        return heap
    }

    override fun indexInHeap(): Int {
        return index
    }

    /**
     * Sorts by time, then by submitTime; for example, with equal times, submit times of 2 and 3
     * give -1, and the result is 0 only when both keys are equal.
     */
    override fun compareTo(other: TimedRunnable): Int = when {
        time == other.time ->
            if (submitTime >= other.submitTime)
                if (submitTime == other.submitTime) 0 else 1
            else -1
        time >= other.time -> 1
        else -> -1
    }

    override fun run() = run.run()

    override fun toString() = "TimedRunnable(time=$time, run=$run)"
}
