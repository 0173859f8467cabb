/*
 * Null-tolerant comparison that orders null before any value.
 */
package unnamed

open class ComparableUtils {
    companion object {
        @JvmStatic
        fun <T : Comparable<*>> compareNullable(lhs : T?, rhs : T?): Int {
            // The same reference, including two nulls, gives 0; compareNullable(null, 5) gives -1
            // and compareNullable(5, null) gives 1.
            if (lhs === rhs) return 0
            if (lhs == null) return -1
            if (rhs == null) return 1
            @Suppress("UNCHECKED_CAST")
            return (lhs as Comparable<Any>).compareTo(rhs)
        }
    }
}
