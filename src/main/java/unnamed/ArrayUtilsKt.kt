/*
 * Thin array helpers over java.util.Arrays and System.arraycopy: a list view, a ranged copy into
 * another array, and clearing a range to null.
 */
package unnamed

import java.util.Arrays

public inline fun <T> Array<out T>.asList(): List<T> = Arrays.asList(*this)

public fun <T> Array<out T>.copyInto(
    destination: Array<T>,
    destinationOffset: Int = 0,
    startIndex: Int = 0,
    endIndex: Int = size
): Array<T> {
    // Copies endIndex - startIndex items. System.arraycopy checks the bounds and throws instead of
    // copying part of the range.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

internal fun Array<out Any?>.fill(fromIndex: Int, toIndex: Int) {
    java.util.Arrays.fill(this, fromIndex, toIndex, null)
}
