/*
 * Consumer interface whose accept suspends while taking one value of type T.
 */
package unnamed

public interface SuspendConsumer<T> {
    public suspend fun accept(t: T)
}
