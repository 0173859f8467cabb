/*
 * Single-method functional interface mapping a value of type D to any result, possibly null.
 */
package unnamed

fun interface Mapper<D> {
    fun map(value: D): Any?
}
