package unnamed

import java.util.ArrayList

open class CollectionsUtil : SequenceFunctions() {

    companion object {
        /**
         * Returns a new read-only list of the elements of [sequence].
         */
        @JvmStatic
        fun <T> toList(sequence: Sequence<out T>): List<T> {
            val list = ArrayList<T>()
            val iterator = sequence.iterator()
            while (iterator.hasNext()) {
                list.add(iterator.next())
            }
            // The iterator is read once, and its elements are copied in iteration order.
            return ListOps.optimizeReadOnly(list)
        }
    }
}
